/*
 * Shows a member's base profile and lets staff edit it. Each field is read from the presenter by a
 * MemberDetailContract key. Choice fields open a shared selector popup, the birthday opens a date
 * popup, and occupation and remark open editor activities. Popup picks go straight to
 * mPresenter.updateMemberInfo, and an editor returning RESULT_OK triggers requestData(1) to
 * reload. bindPresenter must run before lazyLoad or any click, because every path reads the
 * lateinit mPresenter.
 */
package styd.saas.staff.layout.crm

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import java.util.Date

import kotlinx.android.synthetic.main.fragment_base_info.*

import styd.saas.staff.R
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.contract.MemberDetailContract.MemberDetailFragment
import styd.saas.staff.mvp.contract.MemberDetailContract.Presenter
import styd.saas.staff.view.DateSelectorPopupWindow
import styd.saas.staff.view.SelectorPopupWindow

class BaseInfoFragment : MemberDetailFragment(), View.OnClickListener {

    //弹出窗口
    private var mPopupWindow: SelectorPopupWindow<String>? = null
    //绑定的presenter
    private lateinit var mPresenter: Presenter

    /**
     * These codes tell onActivityResult which editor returned, so the two must stay distinct.
     */
    private val REQUEST_CODE_OCCUPATION = 1
    private val REQUEST_CODE_REMARK = 2

    /**
     * Passed to the date picker together with the birthday text currently shown.
     */
    private val DATE_FORMAT = "yyyy-MM-dd"

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_info
    }

    /**
     * Only these rows react to clicks; the sale and coach rows set in refreshView stay
     * display-only.
     */
    override fun initView() {
        tvSex.setOnClickListener(this)
        tvBirthday.setOnClickListener(this)
        tvSourceChanel.setOnClickListener(this)
        tvChannelProperty.setOnClickListener(this)
        tvNation.setOnClickListener(this)
        tvOccupation.setOnClickListener(this)
        tvFitPurpose.setOnClickListener(this)
        tvMaritalStatue.setOnClickListener(this)
        tvChildrenStatus.setOnClickListener(this)
        tvRemarkArrow.setOnClickListener(this)

    }

    override fun lazyLoad() {
        // Same reload call that onActivityResult makes after an editor saves.
        mPresenter.requestData(1)
    }

    override fun bindPresenter(presenter: Presenter) {
        mPresenter = presenter
    }

    /**
     * Writes each TextView from the presenter's value for its contract key.
     */
    override fun refreshView() {
        tvMemberShipSale.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_SALE)
        tvPrivateCoach.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_COACH)
        tvSex.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_SEX)
        tvBirthday.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_BIRTHDAY)
        tvSourceChanel.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_SOURCE_CHANEL)
        tvChannelProperty.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_CHANEL_PROPERTY)
        tvNation.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_ETHNICITY)
        tvOccupation.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_OCCUPATION)

        tvFitPurpose.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_FIT_PURPOSE)
        tvMaritalStatue.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_MARITAL_STATE)
        tvChildrenStatus.text = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_CHILDREN_STATE)
        // An empty or null note puts the "unfilled" string on the arrow row and blanks the remark;
        // a note such as "VIP" blanks the arrow and shows "VIP".
        val noteStr = mPresenter.getBaseInfoItemValue(MemberDetailContract.KEY_NOTE)
        if (TextUtils.isEmpty(noteStr)) {
            tvRemarkArrow.text = getString(R.string.unfilled)
            tvRemark.text = ""
        } else {
            tvRemarkArrow.text = ""
            tvRemark.text = noteStr
        }
    }

    /**
     * 选择框点击事件
     */
    override fun onClick(v: View?) {
        // Every list-based field opens the selector at index 0; clicks from any other id are
        // ignored.
        when (v?.id) {
            R.id.tvSex -> {
                showPopWindow(MemberDetailContract.KEY_SEX, 0)
            }
            R.id.tvBirthday -> {
                //获取当前显示的生日
                val curDate: String = tvBirthday.text.toString()
                //弹出日期选择器，进行选择
                showDatePopWindow(curDate)
            }

            R.id.tvSourceChanel ->
                showPopWindow(MemberDetailContract.KEY_SOURCE_CHANEL, 0)
            R.id.tvChannelProperty ->
                showPopWindow(MemberDetailContract.KEY_CHANEL_PROPERTY, 0)
            R.id.tvNation ->
                showPopWindow(MemberDetailContract.KEY_ETHNICITY, 0)
            // Started from this fragment so the result comes back to this fragment's
            // onActivityResult.
            R.id.tvOccupation ->
                //转至选择职业页面
                ChangeOccupationActivity.start(this@BaseInfoFragment, mPresenter.getMemberId(), tvOccupation.text.toString(), REQUEST_CODE_OCCUPATION)
            R.id.tvFitPurpose ->
                showPopWindow(MemberDetailContract.KEY_FIT_PURPOSE, 0)
            R.id.tvMaritalStatue ->
                showPopWindow(MemberDetailContract.KEY_MARITAL_STATE, 0)
            R.id.tvChildrenStatus ->
                showPopWindow(MemberDetailContract.KEY_CHILDREN_STATE, 0)
            R.id.tvRemarkArrow -> {
                ChangeRemarkActivity.start(this@BaseInfoFragment, mPresenter.getMemberId(),tvRemark.text.toString(),REQUEST_CODE_REMARK)
            }
            else -> {

            }
        }

    }

    /**
     * 显示弹窗
     */
    private fun showPopWindow(key: String, defaultIndex: Int) {
        // Only the first build applies the outside-touch, width and height settings; later calls
        // just swap the option list for this key.
        if (mPopupWindow == null) {
            mPopupWindow = SelectorPopupWindow.Companion.Builder<String>(activity).setData(mPresenter.getSelectArray(key), defaultIndex).setIsOutsideTouchable(false).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).build()
        } else {
            mPopupWindow?.setData(mPresenter.getSelectArray(key), defaultIndex)
        }
        // The listener is set again on every show so the closure holds the current key; keeping an
        // older listener would save the pick under the previous field.
        mPopupWindow?.setOnClickListener(object : SelectorPopupWindow.Companion.OnClickListener<String> {
            override fun onBtnCancelClick(popupWindow: SelectorPopupWindow<String>) {
                mPopupWindow?.dismiss()
            }

            override fun onBtnOKClick(popupWindow: SelectorPopupWindow<String>, selectIndex: Int, selectItem: String?) {
                // With a null item nothing is saved, but the popup still closes.
                if (selectItem != null) {
                    mPresenter.updateMemberInfo(key, selectIndex, selectItem)
                }
                popupWindow.dismiss()
            }

        })
        // The popup is anchored at the bottom of the view with id multiple; view!! throws if the
        // fragment view is gone.
        mPopupWindow?.showAtLocation(view!!.findViewById<View>(R.id.multiple), Gravity.BOTTOM, 0, 0)

    }

    private fun showDatePopWindow(date: String?) {
        // Unlike the selector, a new date popup is built on every click.
        val dateDialog: DateSelectorPopupWindow = DateSelectorPopupWindow.Companion.Builder(activity).setDate(DateSelectorPopupWindow.Companion.Type.DATE, date, DATE_FORMAT).setIsOutsideTouchable(false).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setOnClickListener(object : DateSelectorPopupWindow.Companion.OnClickListener {
            override fun onBtnCancelClick(popupWindow: DateSelectorPopupWindow) {
                popupWindow.dismiss()
            }


            override fun onBtnOKClick(popupWindow: DateSelectorPopupWindow, date: Date, dateStr: String) {
                // Index 0 fills the slot that list-based fields use for the picked position; only
                // the formatted date string carries the value.
                mPresenter.updateMemberInfo(MemberDetailContract.KEY_BIRTHDAY, 0, dateStr)
                popupWindow.dismiss()
            }
        }).build()

        //弹出日期选择器
        dateDialog.showAtLocation(view!!.findViewById<View>(R.id.multiple), Gravity.BOTTOM, 0, 0)
    }

    /*上一界面回调*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both editors reload only on RESULT_OK, so a cancelled edit leaves the screen as it was.
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_OCCUPATION){
            if(resultCode== Activity.RESULT_OK){
                mPresenter.requestData(1)
            }
        }else if(requestCode == REQUEST_CODE_REMARK){
            if(resultCode== Activity.RESULT_OK){
                mPresenter.requestData(1)
            }
        }
    }

}
