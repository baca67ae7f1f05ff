/*
 * Shows a tip dialog with an optional title, a message and an OK control. Clicking OK runs
 * onOkClickListener and then cancels the dialog. Only outside touches are disabled, so the back
 * key can still cancel the dialog without running the callback.
 */
package styd.saas.staff.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import styd.saas.staff.R

class LoginTipDialog(context: Context, val title: String, val tip: String) : Dialog(context), View.OnClickListener {
    private lateinit var tvTitle: TextView;
    private lateinit var tvTip: TextView;
    private lateinit var tvOk: TextView;
    /**
     * The no-op default lets onClick always invoke the callback without a null check.
     */
    var onOkClickListener: (dialog: LoginTipDialog) -> Unit = {};

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login_tip, null);
        setContentView(view);

        val window = getWindow();
        val attributes = window.attributes;
        attributes.width = (getContext().resources.getDimension(R.dimen.dialog_select_width)).toInt();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tvTip = view.findViewById<TextView>(R.id.tvTip);
        tvTitle = view.findViewById<TextView>(R.id.tvTitle);
        tvOk = view.findViewById<TextView>(R.id.tvOk);

        // An empty title is hidden with GONE, so its row takes no space and the tip moves up.
        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE;
        } else {
            tvTitle.text = title;
            tvTitle.visibility = View.VISIBLE;
        }
        tvTip.text = tip;

        tvOk.setOnClickListener(this);

        //设置窗口外点击无效
        setCanceledOnTouchOutside(false);
    }

    override fun onClick(v: View?) {
        // The listener runs before cancel, while the dialog is still showing.
        if (v != null && v.id == R.id.tvOk) {
            onOkClickListener(this);
            cancel();
        }
    }
}
