/*
 * Shows an untitled, fixed-width dialog with two text buttons, inflated in onCreate: tvRefuse
 * cancels the dialog, while tvGoOpen only runs the onGoOpenClick callback. That callback defaults
 * to a no-op and leaves closing the dialog to the caller. Touches outside the dialog do not close
 * it.
 */
package styd.saas.staff.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import styd.saas.staff.R

class CheckNotificationDialog(context: Context) : Dialog(context), View.OnClickListener {

    var onGoOpenClick: CheckNotificationDialog.() -> Unit = {}
    /**
     * JvmName gives Java callers setOnGoOpenClickListener and avoids a JVM signature clash with
     * the property's own setter, since both take a Function1.
     */
    @JvmName("setOnGoOpenClickListener") fun setOnGoOpenClick(f: (CheckNotificationDialog) -> Unit) { onGoOpenClick = f }
    private lateinit var tvRefuse: TextView
    private lateinit var tvGoOpen: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, or the window throws when the feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_check_notification, null)
        setContentView(contentView)
        val params = window.attributes
        params.width =
            context.resources.getDimension(R.dimen.dialog_select_width).toInt()
        window.setBackgroundDrawableResource(android.R.color.transparent)

        tvRefuse = contentView.findViewById(R.id.tvRefuse)
        tvGoOpen = contentView.findViewById(R.id.tvGoOpen)
        tvRefuse.setOnClickListener(this)
        tvGoOpen.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        v?.also {
            when (it.id) {
                R.id.tvRefuse -> {
                    cancel()
                }
                R.id.tvGoOpen -> {
                    onGoOpenClick(this)
                }
            }
        }
    }
}
