/*
 * Shows a modal download-progress dialog with a title, a progress bar, a percentage line and a
 * close control. The views are bound in onCreate, so update must only be called after the dialog
 * has been created, or the lateinit fields throw. The dialog ignores outside touches and the back
 * key, so the close control is the way to leave it through the user interface.
 */
package styd.saas.staff.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import styd.saas.staff.R

class DownloadDialog(context: Context, val title: String) : Dialog(context), View.OnClickListener {
    private lateinit var tvTitle: TextView;
    private lateinit var progressBar: ProgressBar;
    private lateinit var tvTip: TextView;
    private lateinit var tvClose: TextView;

    var onCloseClick: (dialog: DownloadDialog) -> Unit = {};
    /**
     * The JVM name is renamed because the property's own generated setter already has the JVM
     * signature setOnCloseClick(Function1), and the two would clash.
     */
    @JvmName("setOnCloseClickListener") fun setOnCloseClick(f: (dialog: DownloadDialog) -> Unit) { onCloseClick = f }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download, null);
        setContentView(view);

        val window = getWindow();
        val attributes = window.attributes;
        attributes.width = (getContext().resources.getDimension(R.dimen.dialog_select_width)).toInt();
        // The default window background is cleared, so only the inflated layout is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tvTitle = view.findViewById<TextView>(R.id.tvTitle);
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar);
        tvTip = view.findViewById<TextView>(R.id.tvTip);
        tvClose = view.findViewById<TextView>(R.id.tvClose);

        tvClose.setOnClickListener(this);

        tvTitle.text = title;

        //设置窗口外点击无效
        setCanceledOnTouchOutside(false);
        //设置返回键无效
        setCancelable(false);
    }

    /**
     * Progress is clamped to 0..100 before it reaches the bar and the text. For example, -5 shows
     * 0, 150 shows 100, and 42 sets the bar to 42 with a tip ending in "42%".
     */
    public fun update(progress: Int) {
        var newValue = progress;
        if (progress < 0) {
            newValue = 0;
        } else if (progress > 100) {
            newValue = 100;
        }
        progressBar.setProgress(newValue);
        tvTip.text = "正在下载更新${newValue}%";
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.tvClose) {
            // The callback runs before cancel, so it still sees the dialog showing.
            onCloseClick(this);
            cancel();
        }
    }
}
