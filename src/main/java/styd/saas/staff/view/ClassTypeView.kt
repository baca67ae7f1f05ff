/*
 * Labels a class kind with a short text and a fill color painted onto the view's existing
 * background. setType stores the kind and immediately repaints through refreshView, so the
 * lateinit type is assigned before it is ever read.
 */
package styd.saas.staff.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

import styd.saas.staff.R

class ClassTypeView : TextView {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs)

    enum class ClassType {
        LEAGUE, PRIVATE, MULTI, FOLLOW
    }

    private lateinit var mCurrentType: ClassType


    fun setType(type: ClassType) {
        mCurrentType = type
        refreshView()
    }

    private fun refreshView() {
        // With no background nothing happens, not even the text. A background that is not a
        // GradientDrawable makes the cast throw ClassCastException.
        background?.let { bg ->
            // mutate() keeps the color to this view, not to every view sharing the resource.
            val gradientDrawable = bg.mutate() as GradientDrawable
            when (mCurrentType) {
                ClassType.LEAGUE -> {
                    setText(R.string.tuan)
                    gradientDrawable.setColor(resources.getColor(R.color.league_background_color))
                }
                ClassType.PRIVATE -> {
                    setText(R.string.si)
                    gradientDrawable.setColor(resources.getColor(R.color.private_background_color))
                }
                ClassType.FOLLOW ->{
                    setText(R.string.gen)
                    gradientDrawable.setColor(resources.getColor(R.color.follow_background_color))
                }

                // MULTI reuses the private color, so only its text tells it apart from PRIVATE.
                ClassType.MULTI ->{
                    setText(R.string.multi)
                    gradientDrawable.setColor(resources.getColor(R.color.private_background_color))
                }
            }
            invalidate()
        }
    }

}
