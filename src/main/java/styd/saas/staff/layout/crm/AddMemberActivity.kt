/*
 * Screen for adding a member. Name, phone and remark are typed in, while sex, assigned staff,
 * source channel, channel property and member type are picked from one shared bottom
 * SelectorPopupWindow filled with options from the presenter. Picked values go into the
 * presenter's data map as they are confirmed, the typed fields are added at save time, and
 * saveData is then called. The presenter is attached during construction, asked for data in start
 * and detached in onDestroy. A live counter checks the remark length against a resource-defined
 * limit.
 */
package styd.saas.staff.layout.crm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_add_member.*
import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.AddMemberContract
import styd.saas.staff.mvp.presenter.AddMemberPresenter
import styd.saas.staff.showToast
import styd.saas.staff.view.SelectorPopupWindow

class AddMemberActivity : BaseActivity(), AddMemberContract.View, View.OnClickListener, TextWatcher {


    /**
     * Lazy, so it is first created by the init block's attachView call.
     */
    private val mPresenter by lazy { AddMemberPresenter() }

    /**
     * Keeps the last error toast so the next error can cancel it instead of queuing behind it.
     */
    private var mToast: Toast? = null

    /**
     * Built on the first selector tap and reused for every later field with new data.
     */
    private var mPopupWindow: SelectorPopupWindow<String>? = null

    /**
     * Length of the remark text, updated on every text change.
     */
    private var mCurrentCount = 0

    /**
     * Stays 800 until initData reads R.integer.remark_max_count.
     */
    private var mMaxCount = 800

    /**
     * The plain overload expects no result; the other two deliver RESULT_OK or RESULT_CANCELED to
     * the caller's onActivityResult under the given request code.
     */
    companion object {
        /**
         * 跳转开启添加会员页面
         */
        fun start(context: Context) {
            val intent = Intent(context, AddMemberActivity::class.java)
            context.startActivity(intent)
        }

        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, AddMemberActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.context, AddMemberActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    init {
        // Runs at construction, before any lifecycle callback, so the view is attached before
        // start triggers requestData.
        mPresenter.attachView(this)
    }

    override fun initData() {
        super.initData()
        mMaxCount = resources.getInteger(R.integer.remark_max_count)
    }

    override fun initView() {
        back_imgV.setOnClickListener(this)
        save_tv.setOnClickListener(this)
        tvSex.setOnClickListener(this)
        tvDistributeMemberShip.setOnClickListener(this)
        tvSourceChanel.setOnClickListener(this)
        tvChannelProperty.setOnClickListener(this)
        tvMemberType.setOnClickListener(this)
        edtTxtRemark.addTextChangedListener(this)
        // Draws the counter before any typing, showing the current count over mMaxCount.
        refreshTvTextCount()
    }

    override fun start() {
        super.start()
        mPresenter.requestData()
    }

    override fun showLoading() {

    }


    override fun hideLoading() {

    }


    /**
     * errCode is ignored; only the message is shown, replacing any toast still visible.
     */
    override fun showError(msg: String, errCode: Int) {

        mToast?.cancel()
        mToast = showToast(this, msg)


    }

    /**
     * This toast is not stored in mToast, so showError cannot cancel it.
     */
    override fun showTip(strId: Int) {
        showToast(this, getString(strId))

    }


    override fun layoutId(): Int {
        return R.layout.activity_add_member
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_imgV -> {
                goBack(false)
            }

            R.id.save_tv -> {
                // Uses the count kept by onTextChanged, and only a length above the limit blocks
                // saving: with a limit of 800, 800 characters save and 801 show the tip.
                if (mCurrentCount > mMaxCount) {
                    showError(getString(R.string.remark_text_count_out_of_range_tip), 0)
                } else {
                    // Typed fields are copied only at save time, unlike selector values, which are
                    // stored when confirmed.
                    mPresenter.updateDataMap(AddMemberContract.KEY_NAME, value = edtTxtName.text.toString())
                    mPresenter.updateDataMap(AddMemberContract.KEY_MOBILE, value = edtTxtPhone.text.toString())
                    mPresenter.updateDataMap(AddMemberContract.KEY_NOTE, value = edtTxtRemark.text.toString())
                    mPresenter.saveData()
                }
            }
            R.id.tvSex -> showPopWindow(AddMemberContract.KEY_SEX, tvSex)
            R.id.tvChannelProperty -> showPopWindow(AddMemberContract.KEY_CHANEL_PROPERTY, tvChannelProperty)
            R.id.tvSourceChanel -> showPopWindow(AddMemberContract.KEY_SOURCE_CHANEL, tvSourceChanel)
            R.id.tvDistributeMemberShip -> showPopWindow(AddMemberContract.KEY_SALES_ID, tvDistributeMemberShip)
            R.id.tvMemberType -> showPopWindow(AddMemberContract.KEY_CLASSIFICATION, tvMemberType)
        }
    }


    private fun showPopWindow(key: String, view: TextView) {

        // On later calls the data is replaced and position 0 is preselected again.
        if (mPopupWindow == null) {
            mPopupWindow = SelectorPopupWindow.Companion.Builder<String>(this)
                    .setData(mPresenter.getSelectorArray(key), 0)
                    .setIsOutsideTouchable(false)
                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                    .build()
        } else {
            mPopupWindow?.setData(mPresenter.getSelectorArray(key), 0)
        }
        // The listener is replaced on every call, so a confirm writes to the key and TextView of
        // the field just tapped.
        mPopupWindow?.setOnClickListener(object : SelectorPopupWindow.Companion.OnClickListener<String> {
            override fun onBtnOKClick(selectorPopupWindow: SelectorPopupWindow<String>, pos: Int, item: String?) {
                // A null item leaves the field and the map unchanged, but the window is still
                // dismissed.
                item?.let {
                    view.text = item
                    mPresenter.updateDataMap(key, pos, item)

                }
                selectorPopupWindow.dismiss()
            }

            override fun onBtnCancelClick(selectorPopupWindow: SelectorPopupWindow<String>) {
                mPopupWindow?.dismiss()
            }
        })
        // Anchored at the bottom of the scroll view and sized to match the parent in both
        // directions.
        mPopupWindow?.showAtLocation(findViewById<View>(R.id.scrollView), Gravity.BOTTOM, 0, 0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Sending the back key through goBack hides the keyboard and returns RESULT_CANCELED;
            // other keys keep their default handling.
            KeyEvent.KEYCODE_BACK -> {
                goBack(false)
                return true
            }

            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun goBack(isOk: Boolean) {
        closeKeyBord()
        setResult(if (isOk) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Colours the count red above the limit and grey-blue otherwise; for example, 801 characters
     * against 800 show a red 801 followed by /800.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshTvTextCount() {
        tvTextCount.text = Html.fromHtml(
                (if (mCurrentCount > mMaxCount) "<font color =\"#FF0000\">$mCurrentCount</font>" else "<font color =\"#99ABBA\">$mCurrentCount</font>")
                        + "/" + mMaxCount
        )
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Takes the whole text's length, not the size of this change; a null text counts as 0.
        mCurrentCount = s?.length ?: 0
        refreshTvTextCount()

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
