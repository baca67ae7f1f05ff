/*
 * Shows a modal loading indicator whose image spins while the dialog is visible. The content is
 * set in init, so the image exists before any show.
 */
package styd.saas.staff.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import styd.saas.staff.R

class LoadingDialog(context: Context?) : Dialog(context, R.style.LoadingDialog) {

    private var imgIv: ImageView? = null;
    private var mLoadAnimator: Animator? = null;

    init {
        setContentView(R.layout.loading_dialog);
        imgIv = findViewById<ImageView>(R.id.iv_loading);
    }

    private fun startAnim() {
        val loadAnimator = AnimatorInflater.loadAnimator(context, R.animator.rotate_loading);
        loadAnimator.setTarget(imgIv);
        loadAnimator.start();
        mLoadAnimator = loadAnimator;
    }

    /**
     * This one switch controls both outside-touch and back-key cancelling together.
     */
    fun isCancleable(cancleable: Boolean) {
        //设置窗口外点击是否有效
        setCanceledOnTouchOutside(cancleable);
        //设置返回键是否有效
        setCancelable(cancleable);
    }

    override fun show() {
        // Each show loads a fresh animator, started only after the window is showing; dismiss
        // cancels it.
        super.show();
        startAnim();
    }

    override fun dismiss() {
        super.dismiss();
        // If show never ran, mLoadAnimator is null and the cancel step is skipped.
        mLoadAnimator?.cancel();
    }
}
