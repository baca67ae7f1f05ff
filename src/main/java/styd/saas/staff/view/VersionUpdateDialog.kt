/*
 * Shows a version-update prompt with the given tip text and, unless force is 1, a button to skip
 * it. When force is 1, the ignore button is hidden and the dialog cannot be cancelled by back or
 * by an outside touch. That leaves only the update button, whose handler is supplied through
 * onUpdateClick.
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

class VersionUpdateDialog(context: Context, val tip: String, val force: Int) : Dialog(context),
    View.OnClickListener {
    private lateinit var tvTip: TextView
    private lateinit var tvIgnore: TextView
    private lateinit var tvUpdate: TextView

    var onUpdateClick: (VersionUpdateDialog) -> Unit = {}
    /**
     * JvmName gives Java callers a distinct name; otherwise this function would share the JVM
     * signature of the property's generated setter.
     */
    @JvmName("setOnUpdateClickListener") fun setOnUpdateClick(f: (VersionUpdateDialog) -> Unit) { onUpdateClick = f }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before setContentView, which is called below; requesting a window feature
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null)
        setContentView(view)
        val attributes = window.attributes
        attributes.width = context.resources.getDimension(R.dimen.dialog_select_width).toInt()
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        tvTip = view.findViewById(R.id.tvTip)
        tvIgnore = view.findViewById(R.id.tvIgnore)
        tvUpdate = view.findViewById(R.id.tvUpdate)

        tvUpdate.setOnClickListener(this)
        tvIgnore.setOnClickListener(this)

        tvTip.text = tip

        setCanceledOnTouchOutside(false)

        if (force == 1) {
            setCancelable(false)
        }
        // Any force value other than 1 keeps the ignore button and leaves the dialog cancellable
        // by back.
        tvIgnore.visibility = if (force == 1) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvIgnore -> cancel()
            // The dialog is not dismissed here, and the default handler does nothing.
            R.id.tvUpdate -> onUpdateClick(this)
        }
    }
}
