/*
 * Lets staff edit a member's remark and shows a live character counter with a limit of 800. The
 * start overloads put the member id and the current remark into the intent, and initData passes
 * them to the presenter. initView shows the presenter's remark. Each text change updates
 * mCurrentCount and redraws the counter. Save is refused with a toast while the text is over the
 * limit; otherwise the text goes to the presenter. Back paths finish through goBack with
 * RESULT_CANCELED.
 */
package styd.saas.staff.layout.crm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_change_remark.*

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.ChangeRemarkContract
import styd.saas.staff.mvp.presenter.ChangeRemarkPresenter
import styd.saas.staff.showToast

class ChangeRemarkActivity : BaseActivity(), ChangeRemarkContract.View, View.OnClickListener, TextWatcher {

    override fun initData() {
        super.initData()
        mPresenter.initData(
                if (intent.hasExtra(KEY_MEMBER_ID)) intent.getStringExtra(KEY_MEMBER_ID) else "",
                if (intent.hasExtra(KEY_VALUE)) intent.getStringExtra(KEY_VALUE) else ""
        )
    }

    override fun initView() {
        imgVBack.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        // The listener is added before setText below, so loading a stored remark fires
        // onTextChanged and sets mCurrentCount to its length.
        edtTxtRemark.addTextChangedListener(this)
        val remark = mPresenter.getRemark()
        if (TextUtils.isEmpty(remark)) {
            edtTxtRemark.hint = getString(R.string.remark_hint)
        } else {
            edtTxtRemark.setText(remark)
            edtTxtRemark.setSelection(remark.length)
        }
        // Covers the empty case, where no text change fires, so the counter still shows "0/800".
        refreshTvTextCount()
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.imgVBack -> goBack(false)
            // Only a count above the limit blocks saving: 801 characters shows the tip, while
            // exactly 800 goes to the presenter.
            R.id.tvSave -> if (mCurrentCount > mMaxCount) {
                showError(getString(R.string.remark_text_count_out_of_range_tip), 0)
            } else {
                mPresenter.saveRemark(edtTxtRemark.text.toString())
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // length counts UTF-16 units, so a character outside the basic plane, such as many emoji,
        // counts as two toward the limit.
        mCurrentCount = s?.length ?: 0
        refreshTvTextCount()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshTvTextCount() {
        // The count is wrapped in a font tag whose color depends on whether it exceeds the limit,
        // then "/800" is appended. For example, 801 characters renders 801 in the over-limit color
        // followed by /800.
        tvTextCount.text = Html.fromHtml(
                (if (mCurrentCount > mMaxCount) "<font color =\"#FF0000\">$mCurrentCount</font>"
                else "<font color =\"#99ABBA\">$mCurrentCount</font>") +
                        "/$mMaxCount"
        )
    }

    override fun showError(msg: String, errCode: Int) {
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Consuming the back key makes it finish through goBack(false), so the result is always
     * RESULT_CANCELED.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = if (keyCode == KeyEvent.KEYCODE_BACK) { goBack(false); true }
    else super.onKeyDown(keyCode, event)

    /**
     * Part of the view contract; true reports RESULT_OK to a caller that used a request code.
     */
    override fun goBack(isOK: Boolean) {
        setResult(if (isOK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    private val mPresenter: ChangeRemarkPresenter by lazy { ChangeRemarkPresenter() }
    private var mToast: Toast? = null
    private var mCurrentCount = 0
    /**
     * This is the limit used by both the counter and the save check; no shown code assigns it
     * after this declaration.
     */
    private var mMaxCount = 800

    override fun layoutId(): Int = R.layout.activity_change_remark

    /**
     * This block must stay after the mPresenter declaration, because initializers run in order and
     * the lazy delegate must already be set.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        private const val KEY_MEMBER_ID = "member_id"
        private const val KEY_VALUE = "value"

        fun start(context: Context, memberId: String, value: String) {
            context.startActivity(
                    Intent(context, ChangeRemarkActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value)
            )
        }

        fun start(activity: Activity, memberId: String, value: String, requestCode: Int) {
            activity.startActivityForResult(
                    Intent(activity, ChangeRemarkActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value),
                    requestCode
            )
        }

        fun start(fragment: Fragment, memberId: String, value: String, requestCode: Int) {
            fragment.startActivityForResult(
                    Intent(fragment.context, ChangeRemarkActivity::class.java)
                            .putExtra(KEY_MEMBER_ID, memberId)
                            .putExtra(KEY_VALUE, value),
                    requestCode
            )
        }
    }
}
