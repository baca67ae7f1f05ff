/*
 * Shows the details of one booked class or follow-up: type and fee badges, class name, date and
 * time, coach nickname, shop, avatar and description, above a refreshable list of applicants.
 * initData reads the id and class type from the Intent and passes them to the presenter. start
 * asks it to load, and the presenter calls back setData, refreshApplyLv and the loading and error
 * methods. A shared mInterceptTouch flag swallows every touch while loading and for 400 ms after
 * each click. The caller gets RESULT_OK only after a coach change succeeds.
 */
package styd.saas.staff.layout.appoint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import styd.saas.staff.R
import styd.saas.staff.showCallPhoneWindow
import styd.saas.staff.showToast
import styd.saas.staff.transWeekNumToText
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.layout.appoint.adapter.ApplyAdapter
import styd.saas.staff.layout.crm.MemberDetailActivity
import styd.saas.staff.mvp.contract.AppointDetailContract
import styd.saas.staff.mvp.model.bean.AppointDetailBean
import styd.saas.staff.mvp.presenter.AppointDetailPresenter
import styd.saas.staff.view.CircleImageView
import styd.saas.staff.view.ClassTypeView
import styd.saas.staff.view.CommonTitleView
import styd.saas.staff.view.CustomSelectDialog
import styd.saas.staff.view.adapter.OnItemClickListener

class AppointDetailActivity : BaseActivity(), AppointDetailContract.View, View.OnClickListener {

    /**
     * Keeps the appointment id and class type between calls; built on first access, which is the
     * init block below.
     */
    private val mPresenter: AppointDetailContract.Presenter by lazy {
        AppointDetailPresenter()
    }
    /**
     * Handler() with no arguments binds to the looper of the thread that creates it; here it only
     * runs the delayed unblock posted by interceptTouch.
     */
    private val mHandler by lazy {
        Handler()
    }
    /**
     * While true, dispatchTouchEvent consumes every touch. showLoading and interceptTouch set it;
     * hideLoading or the 400 ms timer clears it.
     */
    private var mInterceptTouch: Boolean = false
    /**
     * Last toast from showError, kept so it can be cancelled before a new message appears instead
     * of queueing behind it.
     */
    private var mToast: Toast? = null
    private lateinit var titleView: CommonTitleView
    private lateinit var tvClassType: ClassTypeView
    private lateinit var tvPayType: TextView
    private lateinit var tvClassName: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvNickName: TextView
    private lateinit var tvShopName: TextView
    private lateinit var imgVIcon: CircleImageView
    private lateinit var tvApplyDesc: TextView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recycleView: RecyclerView
    private lateinit var mAdapter: ApplyAdapter

    init {
        // Attaching in the constructor lets the presenter reach this view before any lifecycle
        // callback; onDestroy detaches it.
        mPresenter.attachView(this)
    }

    override fun initView() {
        titleView = findViewById(R.id.title_view)
        // Uses whatever class type the presenter holds at this moment; setData repeats the same
        // choice with the type from the response. Only type 2 wires the right icon to onClick.
        when (mPresenter.getClassType()) {
            1 -> {//团课
                titleView.setTitle(getString(R.string.tuan_detail))
            }
            2 -> {//私教
                titleView.setTitle(getString(R.string.si_detail))
                titleView.setOnRightIconClickListener(this)
            }
            else -> {//跟进
                titleView.setTitle("")
            }
        }
        titleView.setOnLeftIconClickListener(this)

        tvClassType = findViewById(R.id.class_type_tv)
        tvPayType = findViewById(R.id.pay_type_tv)
        tvClassName = findViewById(R.id.class_name_tv)
        tvTime = findViewById(R.id.time_tv)
        tvNickName = findViewById(R.id.nick_name_tv)
        tvShopName = findViewById(R.id.shop_name_tv)
        tvApplyDesc = findViewById(R.id.apply_desc)
        imgVIcon = findViewById(R.id.iv_icon)

        smartRefreshLayout = findViewById(R.id.apply_refreshLayout)
        // Pull-to-refresh reloads and pull-up asks for more; hideLoading ends both animations.
        smartRefreshLayout.setOnRefreshListener {
            mPresenter.requestData()
        }
        smartRefreshLayout.setOnLoadmoreListener {
            mPresenter.loadMoreData()
        }
        smartRefreshLayout.setRefreshHeader(ClassicsHeader(this))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))

        recycleView = findViewById(R.id.recycleView)
        recycleView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list; refreshApplyLv swaps in the presenter's data.
        mAdapter = ApplyAdapter(this, ArrayList(), R.layout.item_view_apply)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                // Blocks touches for 400 ms so a double tap cannot open two member screens.
                interceptTouch()
                val appointDetailInfo = mPresenter.getMemberInfo(position)
                // getMemberInfo may return null, in which case nothing opens.
                appointDetailInfo?.run {
                    MemberDetailActivity.start(
                        this@AppointDetailActivity,
                        member_id.toString(),
                        1
                    )
                }
            }
        })
        mAdapter.setOnMoreClick {
            interceptTouch()
            showOperateDialog(it)
        }
        recycleView.adapter = mAdapter
    }

    private fun showOperateDialog(applyData: AppointDetailBean.Data.Apply) {
        // The dialog index matches OPERATE_ARRAY order: 0 member info, 1 sign in, 2 cancel
        // booking, 3 call. Reordering the array needs this when to change with it.
        val dialog = CustomSelectDialog(this, OPERATE_ARRAY)
        dialog.setOnItemClick { itemDialog, index ->
            when (index) {
                0 -> {//查看会员信息
                    MemberDetailActivity.start(this, applyData.member_id.toString(), 1)
                }
                1 -> {//签到
                    mPresenter.signIn(applyData.id)
                }
                2 -> {//取消预约
                    mPresenter.cancelAppoint(applyData.id)
                }
                3 -> {//拨打电话
                    showCallPhoneWindow(this, this, applyData.mobile)
                }
            }
            // The dialog closes after every choice, including an index with no branch.
            itemDialog.cancel()
        }
        dialog.show()
    }

    override fun initData() {
        super.initData()
        // A missing id still shows a toast and goes on with 0. A missing class type falls back to
        // 0, which initView and refreshDetailPanel treat as the else (follow-up) case.
        val id = if (intent.hasExtra(ID_KEY)) intent.getIntExtra(ID_KEY, 0)
        else {
            showToast(this, getString(R.string.init_data_failed))
            0
        }
        val classType =
            if (intent.hasExtra(CLASS_TYPE_KEY)) intent.getIntExtra(CLASS_TYPE_KEY, 0) else 0
        mPresenter.initData(id, classType)
    }

    override fun start() {
        super.start()
        // First load, made after initData has given the presenter its id and type.
        mPresenter.requestData()
    }

    override fun setData(data: AppointDetailBean.Data?, applys: ArrayList<AppointDetailBean.Data.Apply>) {
        // A null data leaves the whole screen unchanged, the applicant list included, even if
        // applys has entries.
        data?.run {
            // Keeps the current id but replaces the class type with the one in the response, so
            // the title and panel follow the server.
            mPresenter.initData(mPresenter.getId(), class_type)
            when (mPresenter.getClassType()) {
                1 -> {//团课
                    titleView.setTitle(getString(R.string.tuan_detail))
                    // Group classes never show the right icon, whatever change says.
                    titleView.setRightIconVibility(View.INVISIBLE)
                }
                2 -> {//私教
                    titleView.setTitle(getString(R.string.si_detail))
                    // For private classes the right icon appears only when change is true.
                    titleView.setRightIconVibility(if (change) View.VISIBLE else View.INVISIBLE)
                }
                else -> {//跟进
                    titleView.setTitle("")
                }
            }

            refreshDetailPanel(this)
            refreshApplyLv(applys)
        }
    }

    private fun refreshDetailPanel(data: AppointDetailBean.Data) {
        val feeType = data.fee_type
        // Group classes show the enabled pay badge only when fee_type is 1. Private classes show
        // the disabled free badge only when fee_type is 0. Follow-up leaves tvPayType as it was.
        when (data.class_type) {
            1 -> {//团课
                tvClassType.setType(ClassTypeView.ClassType.LEAGUE)
                if (feeType == 1) {//1：收费
                    tvPayType.text = getString(R.string.pay)
                    tvPayType.isEnabled = true
                    tvPayType.visibility = View.VISIBLE
                } else {//0：免费
                    tvPayType.visibility = View.GONE
                }
            }
            2 -> {//私教
                // ptm_flag 1 selects MULTI; any other value gives PRIVATE.
                if (data.ptm_flag == 1)
                    tvClassType.setType(ClassTypeView.ClassType.MULTI)
                else
                    tvClassType.setType(ClassTypeView.ClassType.PRIVATE)
                if (feeType == 0) {//0：免费
                    tvPayType.text = getString(R.string.free)
                    tvPayType.isEnabled = false
                    tvPayType.visibility = View.VISIBLE
                } else {//1：收费
                    tvPayType.visibility = View.GONE
                }
            }
            else -> {//跟进
                tvClassType.setType(ClassTypeView.ClassType.FOLLOW)
            }
        }

        tvClassName.text = data.class_name

        val builder = StringBuilder()
        // "x-y-z" becomes x, the year string, y, the month string, z, the day string. Fewer than
        // three parts adds nothing.
        data.date?.split('-')?.let {
            if (it.size >= 3) {
                builder.append(it[0])
                builder.append(getString(R.string.year))
                builder.append(it[1])
                builder.append(getString(R.string.month))
                builder.append(it[2])
                builder.append(getString(R.string.day))
            }
        }
        // With parts a-b-c, week value w and time t, the text is a, year, b, month, c, day, then
        // 【week text of w】, then t with no separator. An empty or null date_w drops the brackets.
        data.date_w?.let {
            if (!TextUtils.isEmpty(it)) {
                builder.append("【")
                builder.append(transWeekNumToText(it, this))
                builder.append("】")
            }
        }
        data.time?.let {
            builder.append(it)
        }
        tvTime.text = builder.toString()

        tvNickName.text = data.nickname

        tvShopName.text = data.shop_name

        tvApplyDesc.text = data.apply_desc

        // The default member icon shows until avatar_url loads.
        Glide.with(this)
            .load(data.avatar_url)
            .apply(RequestOptions().placeholder(R.mipmap.ic_member_icon_default))
            .into(imgVIcon)
    }

    override fun refreshApplyLv(applys: ArrayList<AppointDetailBean.Data.Apply>) {
        mAdapter.updateData(applys)
    }

    override fun onClick(v: View?) {
        // Every click blocks touches briefly. The right-icon branch calls interceptTouch again,
        // which restarts the 400 ms window just before launching ChangeCoachActivity.
        interceptTouch()
        v?.let {
            when (it.id) {
                R.id.left_image -> {
                    // The left icon leaves with RESULT_CANCELED.
                    goBack(false)
                }
                R.id.right_image -> {
                    interceptTouch()
                    ChangeCoachActivity.start(this, mPresenter.getId(), REQUEST_CODE_CHANGE_COACH)
                }
            }
        }
    }

    override fun showLoading() {
        // Touches stay blocked until hideLoading runs.
        mInterceptTouch = true
        mStatusView?.showLoading()
    }

    override fun hideLoading() {
        mStatusView?.run {
            // Switches to content only if the status view is still loading, so any other state set
            // meanwhile is kept.
            if (viewStatus == MultipleStatusView.STATUS_LOADING) {
                showContent()
            }
        }
        // A single hideLoading ends whichever of refresh and load-more is running, then unblocks
        // touches.
        if (smartRefreshLayout.isRefreshing)
            smartRefreshLayout.finishRefresh()
        if (smartRefreshLayout.isLoading)
            smartRefreshLayout.finishLoadmore()
        mInterceptTouch = false
    }

    override fun showError(msg: String, errCode: Int) {
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun getContext(): Context {
        return this
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true marks the event handled without passing it to any child view.
        return if (mInterceptTouch) {
            true
        } else super.dispatchTouchEvent(ev)
    }

    fun interceptTouch() {
        mInterceptTouch = true
        // Clearing pending posts first makes each call restart the full 400 ms. Rapid clicks
        // therefore extend the block rather than end it early.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            mInterceptTouch = false
        }, 400)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending unblock and releases the presenter's reference to this activity.
        mHandler.removeCallbacksAndMessages(null)
        mPresenter.detachView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_appoint_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CHANGE_COACH -> {//更换教练或老师结果
                // A successful coach change closes this screen and passes RESULT_OK to whoever
                // started it for a result.
                if (resultCode == RESULT_OK) {
                    goBack(true)
                }
            }
            REQUEST_CODE_MEMBER_DETAIL -> {//会员详情回调
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back goes through goBack(false), so the caller sees RESULT_CANCELED, not the
                // default.
                goBack(false)
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun goBack(isOK: Boolean) {
        // The result only reaches a caller that used one of the requestCode versions of start.
        setResult(if (isOK) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    companion object {

        /**
         * Intent extra keys shared by the start methods and initData.
         */
        private const val ID_KEY = "id"
        private const val CLASS_TYPE_KEY = "class_type"

        private val OPERATE_ARRAY =
            arrayListOf("查看会员信息", "签到", "取消预约", "拨打电话")

        //Activity请求码
        private const val REQUEST_CODE_CHANGE_COACH = 0
        private const val REQUEST_CODE_MEMBER_DETAIL = 1

        /**
         * Starts without asking for a result, so the value set in goBack is not delivered to
         * anyone.
         */
        fun start(context: Context, id: Int, classType: Int) {
            val intent = Intent(context, AppointDetailActivity::class.java)
            context.startActivity(intent.putExtra(ID_KEY, id)
                .putExtra(CLASS_TYPE_KEY, classType))
        }

        fun start(activity: Activity, id: Int, classType: Int, requestCode: Int) {
            val intent = Intent(activity, AppointDetailActivity::class.java)
            activity.startActivityForResult(intent.putExtra(ID_KEY, id)
                .putExtra(CLASS_TYPE_KEY, classType), requestCode)
        }

        fun start(fragment: Fragment, id: Int, classType: Int, requestCode: Int) {
            // Uses the fragment's context for the Intent, and the result comes back through the
            // fragment.
            val intent = Intent(fragment.context, AppointDetailActivity::class.java)
            fragment.startActivityForResult(intent.putExtra(ID_KEY, id)
                .putExtra(CLASS_TYPE_KEY, classType), requestCode)
        }
    }
}
