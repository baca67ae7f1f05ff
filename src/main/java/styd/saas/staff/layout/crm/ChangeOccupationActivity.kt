/*
 * Lets staff edit a member's occupation text and passes the edit to a presenter to save. A caller
 * starts it through one of the start overloads, which put the member id and the current value into
 * the intent. initData hands both to the presenter, and initView fills the edit box from what the
 * presenter returns. Save sends the typed text to the presenter. The back arrow or the back key
 * finishes with RESULT_CANCELED through goBack. The presenter is attached when the activity is
 * constructed and detached in onDestroy.
 */
package styd.saas.staff.layout.crm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_change_occupation.*

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.ChangeOccupationContract
import styd.saas.staff.mvp.presenter.ChangeOccupationPresenter
import styd.saas.staff.showToast

class ChangeOccupationActivity : BaseActivity(), ChangeOccupationContract.View, View.OnClickListener {

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string, so the presenter gets no null from here.
        mPresenter.initData(
                if(intent.hasExtra(KEY_MEMBER_ID)) intent.getStringExtra(KEY_MEMBER_ID) else "",
                if(intent.hasExtra(KEY_VALUE)) intent.getStringExtra(KEY_VALUE) else ""
        )
    }

    override fun initView() {
        val occupation = mPresenter.getOccupation()
        // An empty value shows the hint instead of text; otherwise the cursor goes after the last
        // character so typing appends to the stored value.
        if(TextUtils.isEmpty(occupation)){
            editText.hint = getString(R.string.please_input_occupation)
        } else {
            editText.setText(occupation)
            editText.setSelection(occupation.length)
        }
        imgVBack.setOnClickListener(this)
        tvSave.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        when(v.id){
            R.id.imgVBack -> goBack(false)
            // The text is sent as typed, empty included; no length or content check happens here.
            R.id.tvSave -> mPresenter.saveOccupation(editText.text.toString())
        }
    }

    override fun showError(msg: String, errCode: Int) {
        // Cancelling the previous toast first keeps repeated errors from queuing up one after
        // another; errCode is not used.
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Returning true consumes the back key, so the default handling is skipped and goBack sets
     * RESULT_CANCELED before finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = if (keyCode == KeyEvent.KEYCODE_BACK) { goBack(false); true }
                                                                      else super.onKeyDown(keyCode, event)
    /**
     * Part of the view contract; true reports RESULT_OK to a caller that started this screen with
     * a request code.
     */
    override fun goBack(isOK: Boolean){
        setResult(if(isOK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    private val mPresenter: ChangeOccupationPresenter by lazy { ChangeOccupationPresenter() }
    private var mToast: Toast? = null

    override fun layoutId(): Int  = R.layout.activity_change_occupation

    /**
     * This block must stay below the mPresenter declaration, because Kotlin runs property
     * initializers and init blocks in order, and the lazy delegate would not exist yet.
     */
    init {
        mPresenter.attachView(this)
    }

    companion object {
        private const val KEY_MEMBER_ID = "member_id"
        private const val KEY_VALUE = "value"

        /**
         * With no request code, the caller gets no result back.
         */
        fun start(context: Context,memberId: String, value: String) {
            context.startActivity(
                    Intent(context, ChangeOccupationActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value)
            )
        }

        fun start(activity: Activity, memberId: String, value: String, requestCode: Int) {
            activity.startActivityForResult(
                    Intent(activity, ChangeOccupationActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value),
                    requestCode
            )
        }

        fun start(fragment: Fragment, memberId: String, value: String, requestCode: Int){
            fragment.startActivityForResult(
                    Intent(fragment.context, ChangeOccupationActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value),
                    requestCode
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
