/*
 * Shows a list of member entrance records that can be filtered by shop and by a start/end time,
 * and leaves all fetching and filter state to a TodayEntranceContract presenter. The presenter is
 * attached in init and detached in onDestroy. Between those calls, start, onResume, refresh and
 * load-more ask it for data, and it reports back through onShopsResult and onEntranceResult, which
 * fill the shop adapter and the entrance adapter. Three check boxes act as filter toggles: one
 * opens the shop list, and the others open a date popup whose choice is written back to the
 * presenter only if start stays at or before end. A shared mInterceptTouch flag blocks all touches
 * while the presenter is loading and for 400 ms after some taps.
 */
package styd.saas.staff.layout.mine

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast

import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_today_entrance.*

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.layout.mine.adapter.EntranceAdapter
import styd.saas.staff.layout.mine.adapter.ShopAdapter
import styd.saas.staff.mvp.contract.TodayEntranceContract
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.presenter.TodayEntrancePresenter
import styd.saas.staff.view.CommonTitleView
import styd.saas.staff.view.DateSelectorPopupWindow
import styd.saas.staff.view.adapter.OnItemClickListener
import styd.saas.staff.showCallPhoneWindow
import styd.saas.staff.showToast

/**
 * <p>类说明：今日进店页面</p>
 */
class TodayEntranceActivity: BaseActivity(), TodayEntranceContract.View, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The pattern is used both for the check box labels and as the popup's output format, so
     * setDateText's span offsets depend on it: in "03月15日 09:30" the date occupies indexes 0-5, a
     * space sits at 6 and the time occupies 7-11.
     */
    private val TIME_FORMAT = "MM月dd日 HH:mm"
    private val mDateFormat = SimpleDateFormat(TIME_FORMAT, Locale.CHINA)
    /**
     * These four fallback sizes and colours are replaced in initView with values from resources
     * before any label is styled.
     */
    private var mDateTextSize = 34
    private var mDateTextColor = 0xff040404.toInt()
    private var mTimeTextSize = 30
    private var mTimeTextColor = 0xff99abba.toInt()
    private lateinit var mShopAdapter: ShopAdapter
    private lateinit var mEntranceAdapter: EntranceAdapter
    /**
     * While true, dispatchTouchEvent consumes every touch before any view sees it.
     */
    private var mInterceptTouch = false
    /**
     * Holds the last toast so showError can cancel it before showing the next one, which keeps
     * messages from queueing up.
     */
    private var mToast: Toast? = null
    private val mHandler: Handler by lazy { Handler() }
    private val mPresenter: TodayEntranceContract.Presenter by lazy { TodayEntrancePresenter() }

    /**
     * Attaching in init forces the lazy presenter to be created when the activity is constructed,
     * which is before initView or start use it.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        mDateTextSize = resources.getDimensionPixelSize(R.dimen.date_text_size)
        mTimeTextSize = resources.getDimensionPixelSize(R.dimen.time_text_size)
        mDateTextColor = resources.getColor(R.color.date_text_color)
        mTimeTextColor = resources.getColor(R.color.time_text_color)
        mStatusView = findViewById(R.id.multiple)
        title_view.setTitle(getString(R.string.member_entrance))
        title_view.setOnLeftIconClickListener(this)
        cBoxShopName.text = getString(R.string.all_shop)
        // The labels start from the presenter's current START and END times, so the UI and the
        // filter state agree from the first frame.
        setDateText(cBoxStartTime, mDateFormat.format(mPresenter.getTime(TodayEntranceContract.TimeType.START)))
        setDateText(cBoxEndTime, mDateFormat.format(mPresenter.getTime(TodayEntranceContract.TimeType.END)))
        cBoxShopName.setOnCheckedChangeListener(this)
        cBoxStartTime.setOnCheckedChangeListener(this)
        cBoxEndTime.setOnCheckedChangeListener(this)
        // The adapter starts empty and gets its shops and selected id later from onShopsResult.
        mShopAdapter = ShopAdapter(this, ArrayList(), 0L, R.layout.item_view_shop)
        mShopAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                // A null item is ignored. Otherwise the presenter's target shop, the adapter's
                // highlight and the label are all updated to the same shop_id.
                if (null != obj) {
                    val shop = obj as ShopBean.Data.Shop
                    mPresenter.setTargetShop(shop.shop_id)
                    mShopAdapter.updateShopId(shop.shop_id)
                    cBoxShopName.text = shop.name
                    // Unchecking fires onCheckedChanged, which hides layoutShopList.
                    cBoxShopName.isChecked = false
                }
            }
        })
        shopRecyclerView.layoutManager = LinearLayoutManager(this)
        shopRecyclerView.adapter = mShopAdapter
        // Pull-to-refresh and load-more only forward to the presenter. hideLoading stops whichever
        // animation is running.
        recordRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                mPresenter.requestData()
            }
        })
        recordRefreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                mPresenter.loadMoreData()
            }
        })
        recordRefreshLayout.setRefreshHeader(ClassicsHeader(this))
        recordRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        mEntranceAdapter = EntranceAdapter(this, ArrayList(), R.layout.item_view_member_entrance)
        // Touch is blocked for 400 ms before the call window opens, so a quick second tap cannot
        // open it twice.
        mEntranceAdapter.setOnCallClick { phoneNumber ->
            interceptTouch()
            showCallPhoneWindow(this, phoneNumber)
        }
        entranceRecyclerView.layoutManager = LinearLayoutManager(this)
        entranceRecyclerView.adapter = mEntranceAdapter
    }

    /**
     * Shows the loading state, then requests the shop list and the entrance records.
     */
    override fun start() {
        mStatusView?.showLoading()
        mPresenter.requestShops()
        mPresenter.requestData()
    }

    /**
     * The records are reloaded each time the activity returns to the foreground, so changes made
     * elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        mStatusView?.showLoading()
        mPresenter.requestData()
    }

    override fun getContext(): Context {
        return this
    }

    override fun onShopsResult(shops: ArrayList<ShopBean.Data.Shop>, shopId: Long) {
        mShopAdapter.updateData(shops, shopId)
    }

    override fun onEntranceResult(records: ArrayList<EntranceBean.Data.EntranceRecord>) {
        // An empty result shows the empty state. The adapter is still updated so old rows are
        // cleared.
        if (records.isEmpty()) mStatusView?.showEmpty() else mStatusView?.showContent()
        mEntranceAdapter.updateData(records)
    }

    /**
     * Filter conditions from the presenter are not used by this screen.
     */
    override fun onFilterResult(condition: EntranceBean.Data.SearchCondition) {
    }

    /**
     * This only blocks touches. The visible loading state is set separately through
     * mStatusView.showLoading.
     */
    override fun showLoading() {
        mInterceptTouch = true
    }

    override fun hideLoading() {
        // The view switches to content only if it is still in the loading state, so an empty state
        // set by onEntranceResult is kept.
        if (mStatusView?.viewStatus == MultipleStatusView.STATUS_LOADING) mStatusView?.showContent()
        if (recordRefreshLayout.isRefreshing) recordRefreshLayout.finishRefresh()
        if (recordRefreshLayout.isLoading) recordRefreshLayout.finishLoadmore()
        mInterceptTouch = false
    }

    /**
     * errCode is not used, and only the message is shown.
     */
    override fun showError(msg: String, errCode: Int) {
        mToast?.cancel()
        mToast = showToast(msg)
    }

    private fun setDateText(checkBox: CheckBox, dateStr: String) {
        val spannable = SpannableString(dateStr)
        val dateColorSpan = ForegroundColorSpan(mDateTextColor)
        val dateSizeSpan = AbsoluteSizeSpan(mDateTextSize)
        val timeColorSpan = ForegroundColorSpan(mTimeTextColor)
        val timeSizeSpan = AbsoluteSizeSpan(mTimeTextSize)
        // Colour and size spans cover indexes 0-5 (date) and 7-11 (time). The end index is
        // exclusive, and the space at 6 is left unstyled. A string shorter than 12 characters
        // would put these spans out of range.
        spannable.setSpan(dateColorSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(dateSizeSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(timeColorSpan, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(timeSizeSpan, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkBox.text = spannable
    }

    /**
     * Checking the shop box shows the shop list and unchecking hides it. The time boxes react only
     * when checked, and the popup's OK or Cancel unchecks them again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id) {
            R.id.cBoxShopName -> layoutShopList.visibility = if (isChecked) View.VISIBLE else View.GONE
            R.id.cBoxStartTime -> {
                if (isChecked) showDatePopWindow(TodayEntranceContract.TimeType.START)
            }
            R.id.cBoxEndTime -> {
                if (isChecked) showDatePopWindow(TodayEntranceContract.TimeType.END)
            }
        }
    }

    private fun showDatePopWindow(type: TodayEntranceContract.TimeType) {
        // The popup opens on the presenter's current value for this type and does not close on an
        // outside touch, so a choice is always ended through OK or Cancel.
        val datePopWindow = DateSelectorPopupWindow.Companion.Builder(this)
                .setOutDateFormat(TIME_FORMAT)
                .setDate(DateSelectorPopupWindow.Companion.Type.DATETIME, mPresenter.getTime(type))
                .setIsOutsideTouchable(false)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(object : DateSelectorPopupWindow.Companion.OnClickListener {
                    override fun onBtnOKClick(popupWindow: DateSelectorPopupWindow, date: Date, dateStr: String) {
                        when(type) {
                            TodayEntranceContract.TimeType.START -> {
                                val time = mPresenter.getTime(TodayEntranceContract.TimeType.END)
                                // Equal start and end are accepted. Any start later than the
                                // current end is rejected.
                                if (date.before(time) || date == time) {
                                    mPresenter.setTime(TodayEntranceContract.TimeType.START, date)
                                    setDateText(cBoxStartTime, dateStr)
                                    cBoxStartTime.isChecked = false
                                    popupWindow.dismiss()
                                } else {
                                    // On invalid input the popup stays open and the check box
                                    // stays checked, so the user can pick again.
                                    showError(getString(R.string.start_time_no_bigger_than_end), 0)
                                }
                            }
                            TodayEntranceContract.TimeType.END -> {
                                val time = mPresenter.getTime(TodayEntranceContract.TimeType.START)
                                // This mirrors the START check: the end must be at or after the
                                // current start.
                                if (date.after(time) || date == time) {
                                    mPresenter.setTime(TodayEntranceContract.TimeType.END, date)
                                    setDateText(cBoxEndTime, dateStr)
                                    cBoxEndTime.isChecked = false
                                    popupWindow.dismiss()
                                } else {
                                    showError(getString(R.string.end_time_no_smaller_than_start), 0)
                                }
                            }
                        }
                    }

                    // The box is unchecked on cancel so that the next tap checks it again and
                    // reopens the popup.
                    override fun onBtnCancelClick(popupWindow: DateSelectorPopupWindow) {
                        popupWindow.dismiss()
                        when(type) {
                            TodayEntranceContract.TimeType.START -> cBoxStartTime.isChecked = false
                            TodayEntranceContract.TimeType.END -> cBoxEndTime.isChecked = false
                        }
                    }
                }).build()
        // The popup is anchored to the status view and filled from the bottom.
        datePopWindow.showAtLocation(findViewById<View>(R.id.multiple), Gravity.BOTTOM, 0, 0)
    }

    override fun onClick(v: View?) {
        // Blocking touch here stops a second tap from calling finish again while the activity is
        // closing.
        interceptTouch()
        when(v?.id) {
            R.id.left_image -> finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true marks the event as handled, so no child view receives it.
        return if (mInterceptTouch) true else super.dispatchTouchEvent(ev)
    }

    private fun interceptTouch() {
        mInterceptTouch = true
        // Any pending reset is cleared first, so the 400 ms window always counts from the latest
        // call. For example, taps at 0 ms and 300 ms keep touch blocked until 700 ms.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            mInterceptTouch = false
        }, 400)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending resets are removed so none runs after destroy, and the presenter is detached so
        // it stops calling back into this view.
        mHandler.removeCallbacksAndMessages(null)
        mPresenter.detachView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_today_entrance
    }

    companion object {
        /**
         * Any Context can open this screen. A non-activity context may need
         * FLAG_ACTIVITY_NEW_TASK, which this call does not add.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TodayEntranceActivity::class.java))
        }
    }
}
