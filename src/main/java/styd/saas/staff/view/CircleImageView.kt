/*
 * Center-crops its image and clips each draw to a circle, recomputed from the current size and
 * padding.
 */
package styd.saas.staff.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView drawn clipped to the largest circle inside its padding.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {

    private val mPath = Path()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        mPath.reset()
        // The radius is half the shorter side, so a 100x60 content area gets a circle of radius
        // 30, centred in it.
        mPath.addCircle(paddingLeft + w / 2f, paddingTop + h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
        // Saving first lets the clip be undone for any later drawing on the same canvas.
        val save = canvas.save()
        canvas.clipPath(mPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
