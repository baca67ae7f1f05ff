/*
 * Shows one member's detail screen: a header with photo, nickname, status badge, sex icon, follow
 * count and phone, above four tabbed fragments in a ViewPager. The activity reads a member id and
 * a starting tab from the intent and hands the id to the presenter. The presenter calls back
 * setData or setEntranceData, which fill the header and refresh the matching fragment. All four
 * fragments are bound to the same presenter in initView, so header and tabs share one data source.
 * The operation menu opens web pages for a result, and that result either reloads a tab or sends
 * the user to MainActivity.
 */
package styd.saas.staff.layout.crm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.classic.common.MultipleStatusView
import com.orhanobut.logger.Logger
import java.util.Locale
import kotlinx.android.synthetic.main.activity_member_detail.*
import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.crm.adapter.FragmentAdapter
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.model.bean.EntranceRecordBean
import styd.saas.staff.mvp.model.bean.MemberDetailBean
import styd.saas.staff.mvp.presenter.MemberDetailPresenter
import styd.saas.staff.showCallPhoneWindow
import styd.saas.staff.showToast
import styd.saas.staff.view.CustomSelectDialog

class MemberDetailActivity : BaseActivity(), MemberDetailContract.View, View.OnClickListener {

    /** 会员详情 */
    private val mPresenter by lazy { MemberDetailPresenter() }

    /** 选项卡 */
    private val mInfoTabArray = arrayListOf("基本信息", "会籍信息", "跟进记录", "入场记录")

    /** Fragment */
    private val mFragmentArray = arrayListOf<MemberDetailContract.MemberDetailFragment>()

    /** 默认选中哪个Tab */
    private var mDefaultType = 1

    /**
     * Keeps the last error toast so showError can cancel it before showing the next one, which
     * stops repeated errors from queuing up.
     */
    private var mToast: Toast? = null

    init {
        // The view is attached when the object is constructed, so it is in place before any
        // lifecycle callback reaches the presenter; onDestroy detaches it.
        mPresenter.attachView(this)
    }

    companion object {

        private const val KEY_MEMBER_ID = "member_id"

        private const val KEY_TYPE = "type"

        private const val REQUEST_CODE_MORE_OPERATE = 1

        private const val REQUEST_CODE_YUYUESIJIAO = 2

        /**
         * type is the 1-based tab to open first: 1 opens 基本信息 and 4 opens 入场记录.
         */
        fun start(context: Context, memberId: String, type: Int) {
            context.startActivity(Intent(context, MemberDetailActivity::class.java)
                .putExtra(KEY_MEMBER_ID, memberId)
                .putExtra(KEY_TYPE, type))
        }

        /**
         * Same intent as the plain start, launched for a result under the caller's requestCode.
         */
        fun start(activity: Activity, memberId: String, type: Int, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, MemberDetailActivity::class.java)
                    .putExtra(KEY_MEMBER_ID, memberId)
                    .putExtra(KEY_TYPE, type),
                requestCode)
        }

        /**
         * Uses the fragment's context for the intent, so the result goes to the fragment's
         * onActivityResult.
         */
        fun start(fragment: Fragment, memberId: String, type: Int, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.context, MemberDetailActivity::class.java)
                    .putExtra(KEY_MEMBER_ID, memberId)
                    .putExtra(KEY_TYPE, type),
                requestCode)
        }
    }

    /**
     * The contract's context is the activity itself.
     */
    override val context: Context get() {
        return this
    }

    override fun initData() {
        super.initData()
        val memberId = if (intent.hasExtra(KEY_MEMBER_ID)) {
            intent.getStringExtra(KEY_MEMBER_ID)
        } else {
            // A missing id only shows a toast; the presenter is still asked to load, with an empty
            // id.
            showToast(this, getString(R.string.init_data_failed))
            ""
        }
        if (intent.hasExtra(KEY_TYPE)) {
            // The default of 1 is never used here because hasExtra was checked first; without the
            // extra the field keeps 1, the first tab.
            mDefaultType = intent.getIntExtra(KEY_TYPE, 1)
        }
        mPresenter.initData(memberId)
    }

    override fun setEntranceData(data: ArrayList<EntranceRecordBean.Data.EntranceRecord>) {
        // The list is not read here; the fourth fragment is only told to refresh, so initView must
        // have filled mFragmentArray before this callback arrives.
        mFragmentArray[3].refreshView()
    }

    override fun setData(data: MemberDetailBean.Data?, type: Int) {
        if (data == null) {
            // This does not return; the following non-null check is what skips the header update.
            mStatusView?.showEmpty()
        }
        if (data != null) {
            // 头像
            Glide.with(this).load(data.common_info.photo).apply(RequestOptions()
                .placeholder(R.mipmap.ic_member_icon_default))
                .into(imgVMemberIcon)
            // 昵称
            tvNickName.text = data.common_info.nickname
            // 会员状态
            when (data.common_info.type) {
                // Type 1 shows the potential-member badge disabled, 2 shows the member badge
                // enabled, and any other value hides the badge.
                1 -> {
                    tvMemberType.apply {
                        text = context.getString(R.string.potential)
                        isEnabled = false
                        visibility = View.VISIBLE
                    }

                }
                2 -> {
                    tvMemberType.apply {
                        text = context.getString(R.string.member)
                        isEnabled = true
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    tvMemberType.apply {
                        text = ""
                        visibility = View.GONE
                    }
                }

            }
            // 性别
            if (data.common_info.sex > 0) {
                // Sex 1 shows the male icon, any other positive value shows the female icon, and 0
                // or less hides it.
                imgVSex.visibility = View.VISIBLE
                imgVSex.setImageResource(if (data.common_info.sex == 1)
                    R.mipmap.ic_male
                else
                    R.mipmap.ic_female)
            } else {
                imgVSex.visibility = View.GONE
            }
            // 跟进记录
            tvFollowRecord.text = String.format(Locale.CHINA,
                getString(R.string.follow_count_colon),
                data.common_info.follow_times)
            // 联系方式
            tvContactWay.text = String.format(Locale.CHINA,
                getString(R.string.connect_phone_colon),
                data.common_info.mobile)
            // type picks which tab to refresh: 1 to 3 map to indexes 0 to 2, and any other value
            // refreshes all three. The entrance tab is never refreshed here; only setEntranceData
            // does that.
            when (type) {
                1 -> mFragmentArray[0].refreshView()
                2 -> mFragmentArray[1].refreshView()
                3 -> mFragmentArray[2].refreshView()
                else -> {
                    mFragmentArray[0].refreshView()
                    mFragmentArray[1].refreshView()
                    mFragmentArray[2].refreshView()
                }
            }
        }
    }

    /**
     * The fragments must be added before the adapter is created, and the presenter is bound after
     * they exist.
     */
    override fun initView() {
        // 设置监听
        titleView.setOnRightIconClickListener(this)
        titleView.setOnLeftIconClickListener(this)
        imgVCall.setOnClickListener(this)
        // 初始化选项卡状态
        mFragmentArray.apply {
            add(BaseInfoFragment())
            add(ContractInfoFragment())
            add(FollowRecordFragment())
            add(EntranceRecordFragment())
        }
        // 初始化选项卡
        viewPager.apply {
            // Keeps up to two pages alive on each side of the current one. From page 0 that covers
            // pages 1 and 2, so page 3 can still be destroyed.
            offscreenPageLimit = 2
            adapter = FragmentAdapter(supportFragmentManager, mFragmentArray, mInfoTabArray)
        }
        tabLayout.setupWithViewPager(viewPager)
        // Converts the 1-based tab to an index, so type 3 selects index 2, FollowRecordFragment.
        viewPager.currentItem = mDefaultType - 1
        mFragmentArray.forEach { fragment ->
            fragment.bindPresenter(mPresenter)
        }
    }

    override fun showLoading() {
        mStatusView?.showLoading()
    }

    override fun hideLoading() {
        // Only a loading state is replaced, so an empty view set by setData is not overwritten
        // with content.
        if (mStatusView?.viewStatus == MultipleStatusView.STATUS_LOADING) {
            mStatusView?.showContent()
        }
    }

    override fun showError(msg: String, errCode: Int) {
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        // 更多操作
            R.id.right_image -> {
                showOperateDialog()
            }
        // 返回
            R.id.left_image -> {
                finish()
            }
        // 拨打电话
            R.id.imgVCall -> {
                // The number comes from the presenter rather than the header text.
                showCallPhoneWindow(this, this, mPresenter.getMemberPhone())
            }
        }
    }

    /**
     * 显示操作栏
     */
    private fun showOperateDialog() {
        CustomSelectDialog(this, mPresenter.getOperateArray()).apply {
            // The tapped position goes back to the presenter, which owns the list the dialog
            // shows, and the dialog is closed after the operation starts.
            setOnItemClick { dialog, position ->
                mPresenter.doTargetOperate(position)
                dialog.cancel()
            }
        }.show()
    }

    override fun goMoreOperateActivity(type: MemberDetailContract.OperateType, title: String, url: String) {
        Logger.i(url)
        // type is not forwarded; the page's answer comes back through onActivityResult under
        // REQUEST_CODE_MORE_OPERATE.
        MoreOperateActivity.start(this, title, url, REQUEST_CODE_MORE_OPERATE)
    }

    override fun goYuYueSiJiaoActivity(title: String, url: String) {
        Logger.e(url)
        YuYueSiJiaoActivity.start(this, title, url, REQUEST_CODE_YUYUESIJIAO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MORE_OPERATE) {
            if (resultCode == Activity.RESULT_OK) {
                // MoreOperateActivity puts "TYPE" in the result; if there is no data, tab 1 is
                // used. For example, a returned 2 reloads with requestData(2), which leads to
                // setData refreshing index 1, and the pager moves to 会籍信息.
                val type = data?.getIntExtra("TYPE", 1) ?: 1
                mPresenter.requestData(type)
                viewPager.currentItem = type - 1
            }
        } else if (requestCode == REQUEST_CODE_YUYUESIJIAO) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful booking, the "TIME" extra, or an empty string, is passed to
                // MainActivity and this screen closes.
                MainActivity.start(this, data?.getStringExtra("TIME") ?: "")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_member_detail
}
