/*
 * Adds a scroll that moves by a fixed offset over a duration the caller chooses.
 */
package styd.saas.staff.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView

/**
 * ObservableScrollView that can scroll by a distance over a chosen duration.
 */
class SlowScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ObservableScrollView(context, attrs) {

    private var mAnimator: ValueAnimator? = null

    fun smoothScrollBySlow(dx: Int, dy: Int, duration: Int) {
        // Cancels any running scroll so that two animators don't fight over the position.
        mAnimator?.cancel()
        // The start is captured once, so each frame sets an absolute position: with dy 300, at
        // fraction 0.5 the view sits 150 below where it began.
        val startX = scrollX
        val startY = scrollY
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                val f = it.animatedValue as Float
                scrollTo(startX + (dx * f).toInt(), startY + (dy * f).toInt())
            }
            start()
        }
    }
}
