/*
 * Turns on inter-word justification at construction. Below API 26 that mode does not exist, so
 * there the view behaves as a plain TextView.
 */
package styd.saas.staff.view

import android.content.Context
import android.os.Build
import android.text.Layout
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView whose lines are justified to both edges.
 */
class AlignTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.textViewStyle) :
        TextView(context, attrs, defStyleAttr) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
    }
}
