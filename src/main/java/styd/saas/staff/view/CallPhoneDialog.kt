/*
 * Dialog that shows a phone number with cancel and call actions. The call action passes the number
 * to onCallClick and leaves the dialog open, while cancel closes it. Views are built in onCreate,
 * so they exist only once the dialog is shown.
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

class CallPhoneDialog(context: Context, val phone: String): Dialog(context), View.OnClickListener{

    private lateinit var tvPhone: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvCall: TextView

    var onCallClick: (String) -> Unit = {}
    @JvmName("setOnCallClickListener") fun setOnCallClick(f: (String) -> Unit) { onCallClick = f }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_call_phone, null)

        setContentView(view)

        val params = window.attributes
        with(context.resources) {
            params.width = getDimension(R.dimen.dialog_select_width).toInt()
        }
        // The transparent window background removes the default frame so the layout's own
        // background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        tvPhone = view.findViewById(R.id.phone_tv)
        tvCancel = view.findViewById(R.id.cancel_tv)
        tvCall = view.findViewById(R.id.call_tv)

        tvCancel.setOnClickListener(this)
        tvCall.setOnClickListener(this)

        tvPhone.text = phone

        // Touches outside are ignored; the dialog closes through the cancel button or the back
        // key.
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.cancel_tv -> cancel()
                // Does not dismiss; the callback decides what happens next.
                R.id.call_tv -> onCallClick(phone)
            }
        }
    }
}
