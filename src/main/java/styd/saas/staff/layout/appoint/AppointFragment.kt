/*
 * Shows the appointments for a date picked on a calendar, with pull-to-refresh and load-more on
 * the list. Calendar taps and page swipes both go through updateDate, which stores the target
 * date, asks the presenter for that date's data and rewrites the year/month title. The presenter
 * answers through setData, showLoading, hideLoading and showError. The calendar, title, refresh
 * layout and list are all looked up in the host activity, so initView needs that layout in place.
 * mTargetDate is the state read by refresh, load-more, the return from the detail screen and
 * lazyLoad.
 */
package styd.saas.staff.layout.appoint

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.classic.common.MultipleStatusView
import com.jeek.calendar.widget.calendar.OnCalendarClickListener
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout
import com.jeek.calendar.widget.calendar.schedule.ScheduleRecyclerView
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import styd.saas.staff.R
import styd.saas.staff.base.BaseFragment
import styd.saas.staff.layout.appoint.adapter.AppointAdapter
import styd.saas.staff.mvp.contract.AppointContract
import styd.saas.staff.mvp.model.bean.AppointBean
import styd.saas.staff.mvp.presenter.AppointPresenter
import styd.saas.staff.showToast
import styd.saas.staff.view.adapter.OnItemClickListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppointFragment : BaseFragment(), AppointContract.View, View.OnClickListener,
	OnCalendarClickListener {

	/**
	 * Created on first use; attached in initView and detached in onDestroy.
	 */
	private val mPresenter by lazy {
		AppointPresenter()
	}
	
	/**
	 * Shared scratch calendar for converting between year/month/day and Date in lazyLoad and
	 * updateDate, so its fields are overwritten on each call.
	 */
	private val calendar = Calendar.getInstance()
	private lateinit var tvTitle: TextView
	private lateinit var calendarView: ScheduleLayout
	private lateinit var mAdapter: AppointAdapter
	private var mTitle: String? = null
	private lateinit var smartRefreshLayout: SmartRefreshLayout
	private lateinit var appointRecyclerView: ScheduleRecyclerView
	/**
	 * Starts as the moment the fragment was created, until a calendar event or
	 * showAppointByTargetDate changes it.
	 */
	private var mTargetDate: Date = calendar.time
	private lateinit var mDateFormatStr: String
	private var mToast: Toast? = null

	override fun getLayoutId(): Int
		= R.layout.fragment_appoint

	override fun initView() {
		mPresenter.attachView(this)
		mStatusView = view!!.findViewById(R.id.multiple)
		tvTitle = activity.findViewById(R.id.date_tv)
		val tvToday = activity.findViewById<TextView>(R.id.today_tv)
		tvToday.setOnClickListener(this)
		val imgEx = activity.findViewById<ImageView>(R.id.change_imgV)
		imgEx.setOnClickListener(this)
		calendarView = activity.findViewById(R.id.slSchedule)
		//设置监听【如果不需要监听直接 忽略此句代码】
		calendarView.setOnCalendarClickListener(this)
		mDateFormatStr = getString(R.string.year_day)
		// Calendar months are zero based, so month 0 is shown as 1.
		tvTitle.text = String.format(mDateFormatStr, calendarView.currentSelectYear, calendarView.currentSelectMonth + 1)//初始化头部的标题
		
		smartRefreshLayout = activity.findViewById(R.id.appoint_refreshLayout)
		smartRefreshLayout.setOnRefreshListener {
			//刷新
			mPresenter.requestData(mTargetDate)
		}
		smartRefreshLayout.setOnLoadmoreListener {
			mPresenter.loadMoreData(mTargetDate)
		}
		smartRefreshLayout.setRefreshHeader(ClassicsHeader(activity))
		smartRefreshLayout.setRefreshFooter(ClassicsFooter(activity))

		appointRecyclerView = activity.findViewById(R.id.rvScheduleList)
		appointRecyclerView.layoutManager = LinearLayoutManager(activity)

		// The adapter starts empty and is filled only through setData.
		mAdapter = AppointAdapter(activity, ArrayList(), R.layout.item_view_appoint)
		mAdapter.setOnItemClickListener(object : OnItemClickListener {
			override fun onItemClick(obj: Any?, position: Int) {
				// Only the position is passed; the request code lets onActivityResult reload the
				// list when the detail screen returns.
				mPresenter.openDetailActivity(this@AppointFragment, position, REQUEST_CODE_APPOINT_DETAIL)
			}
		})
		appointRecyclerView.adapter = mAdapter
	}

	override fun lazyLoad() {
		// Splits mTargetDate into year, month and day so the calendar view is set to that date.
		calendar.time = mTargetDate
		val year = calendar.get(Calendar.YEAR)
		val month = calendar.get(Calendar.MONTH)
		val day = calendar.get(Calendar.DAY_OF_MONTH)
		calendarView.initData(year, month, day)

  }
	
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.change_imgV -> //日视图/月视图切换
				calendarView.changeShowState()
			R.id.today_tv ->
				//切换到今天
				calendarView.setTodayToView()
		}
	}
	
	override fun onClickDate(year: Int, month: Int, day: Int) {
		updateDate(year, month, day)
	}
	
	override fun onPageChange(year: Int, month: Int, day: Int) {
		updateDate(year, month, day)
	}
	
	override fun setData(data: ArrayList<AppointBean.Data>) {
		// The adapter is given the list in both branches, so an empty result also reaches it.
		if (data.isEmpty()) {
			mStatusView?.showEmpty()
		} else {
			mStatusView?.showContent()
		}
		mAdapter.updateData(data)
	}
	
	override fun showLoading() {
		mStatusView?.showLoading()
	}
	
	override fun hideLoading() {
		mStatusView?.apply {
			// Only the loading status is switched to content; any other status stays as it was.
			if (viewStatus == MultipleStatusView.STATUS_LOADING) {
				showContent()
			}
		}
		// Refresh and load-more share this one callback, so each indicator is finished only if it
		// is active.
		if (smartRefreshLayout.isRefreshing) {
			smartRefreshLayout.finishRefresh()
		}
		if (smartRefreshLayout.isLoading) {
			smartRefreshLayout.finishLoadmore()
		}

  }
	
	override fun showError(msg: String, errCode: Int) {
		// Cancelling the previous toast lets a new error message replace it rather than wait
		// behind it.
		mToast?.cancel()
		mToast = showToast(this, msg)
	}
	
	private fun updateDate(year: Int, month: Int, day: Int) {
		// set(year, month, day) leaves the time-of-day fields from the previous value unchanged.
		calendar.set(year, month, day)
		mTargetDate = calendar.time
		mPresenter.requestData(mTargetDate)
		tvTitle.text = String.format(mDateFormatStr, year, month + 1)
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// resultCode is not checked, so any return from the detail screen reloads the current
		// date.
		if (requestCode == REQUEST_CODE_APPOINT_DETAIL) {
			mPresenter.requestData(mTargetDate)
		}
	}
	
	override fun onDestroy() {
		super.onDestroy()
		mPresenter.detachView()
	}
	
	fun showAppointByTargetDate(date: String, format: String) {
		if (!TextUtils.isEmpty(date)) {
			try {
				// On a ParseException mTargetDate keeps its previous value, and that date is still
				// shown below.
				mTargetDate = SimpleDateFormat(format, Locale.CHINA).parse(date)
			} catch (e: ParseException) {
				Logger.e("format time error")
			}
		}
		showAppointByTargetDate(mTargetDate)
	}
	
	fun showAppointByTargetDate(date: Date?) {
		date?.apply {
			mTargetDate = date
		}
		// Before the view is ready, only the date is stored and the calendar view is not touched.
		if (isViewPrepare) {
			lazyLoad()
		}
	}

	companion object {
		private val REQUEST_CODE_APPOINT_DETAIL: Int = 0
		
		fun getInstance(title: String): AppointFragment {
			val fragment = AppointFragment()
			// The arguments Bundle is empty; the title lives only in the mTitle field of this
			// instance.
			fragment.arguments = Bundle()
			fragment.mTitle = title
			return fragment
		}
	}
}
