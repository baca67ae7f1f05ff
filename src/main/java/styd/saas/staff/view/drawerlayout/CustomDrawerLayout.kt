/*
 * Rewrites both incoming specs to EXACTLY, keeping their sizes, before DrawerLayout measures. The
 * layout therefore takes the size the parent offers, even when the parent gave only an upper
 * bound.
 */
package styd.saas.staff.view.drawerlayout

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet

/**
 * DrawerLayout that accepts a non-exact measure spec (DrawerLayout itself throws on one).
 */
class CustomDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        DrawerLayout(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY))
    }
}
