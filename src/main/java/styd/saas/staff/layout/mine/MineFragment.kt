/*
 * Builds the staff member's profile page: avatar, name, phone, member counts, sales figures, a
 * one-row strip of tiles, a sales chart and a shop entry. User data is pushed in from outside
 * through mUser or setData. initView replays mUser if it arrived before the view existed.
 * Pull-to-refresh asks the host MainActivity's presenter for the user and message count, and
 * setData or setMsgCount ends the refresh. Depending on special_flag, setData asks this fragment's
 * own MinePresenter for either line-chart or gauge data, which returns through onLineChartData or
 * onRoundChartData. lazyLoad requests shop config, which returns through onShowShopMallView.
 */
package styd.saas.staff.layout.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.util.Date

import styd.saas.staff.R
import styd.saas.staff.base.BaseFragment
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.crm.AddMemberActivity
import styd.saas.staff.layout.mine.adapter.GridWarnAdapter
import styd.saas.staff.mvp.contract.MineContract
import styd.saas.staff.mvp.model.bean.MineSaleGauge
import styd.saas.staff.mvp.model.bean.MineSaleLineBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.presenter.MinePresenter
import styd.saas.staff.utils.CommonUtil
import styd.saas.staff.utils.DisplayManager
import styd.saas.staff.showToast
import styd.saas.staff.view.ChartMarkerView
import styd.saas.staff.view.CircleImageView

/**
 * Implements MineContract.View so MinePresenter can push results back, and serves as the single
 * click listener for every tappable header and shortcut view registered in initView.
 */
class MineFragment: BaseFragment(), MineContract.View, View.OnClickListener {

    /**
     * Created on first use; attached in initView and detached in onDestroy, so presenter callbacks
     * are expected only between those two points.
     */
    private val mPresenter: MinePresenter by lazy { MinePresenter() }
    /**
     * Replaced with a new adapter every time setGridParams runs.
     */
    private lateinit var mGridAdapter: GridWarnAdapter
    private var mTitle: String? = null
    /**
     * Looked up in the activity's view hierarchy, not the fragment's. setData and setMsgCount read
     * it, so they must not run before initView, or the lateinit access throws.
     */
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Assigned from outside. initView renders it if present, and onClick reads its permission
     * flags rather than the user last passed to setData.
     */
    var mUser: UserBean? = null
    /**
     * Parallel to mGridNums: index i in both lists belongs to the same tile, and the grid click
     * handler maps a clicked position back to a title through this list.
     */
    private var mGridTitles = ArrayList<String>()
    private var mGridNums  = ArrayList<String>()

    /**
     * Filled once by the first setPieData call: the first colour paints the achieved share, the
     * second the remainder.
     */
    val MATERIAL_COLORS = java.util.ArrayList<Int>()

   override fun initView() {
       mPresenter.attachView(this)
       smartRefreshLayout = activity.findViewById(R.id.mine_refreshLayout)
       // The refresh spinner is not stopped here; it keeps spinning until setData or setMsgCount
       // calls finishRefresh.
       smartRefreshLayout.setOnRefreshListener { (activity as MainActivity).mPresenter.requestUser()
           (activity as MainActivity).mPresenter.getMsgCount()
       }
       smartRefreshLayout.setRefreshHeader(ClassicsHeader(activity))
       view.findViewById<RelativeLayout>(R.id.layout_user).setOnClickListener(this)
       view.findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
       view.findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_add_member).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_today_schedule).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_today_contact).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_today_entrance).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_potential_count).setOnClickListener(this)
       view.findViewById<TextView>(R.id.tv_full_member_count).setOnClickListener(this)
       view.findViewById<FrameLayout>(R.id.mine_fl_shop).setOnClickListener(this)
       // Posted so it runs after layout, when fullScroll can actually move the ScrollView back to
       // its top.
       view.findViewById<ScrollView>(R.id.scrollView).post(object : Runnable {
           override fun run() {
               view.findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_UP)
           }

       })
       // Covers the case where the user data was delivered before the fragment's view was created.
       if (mUser != null) {
           setData(mUser)
       }
   }

    /**
     * Updates the unread badge. For example, 5 shows "5" on the small background, 150 shows "150"
     * on the wider background, and 0 or a negative count hides the badge.
     */
    fun setMsgCount(count: Int) {
        // Either callback may be the one that answers a pull-to-refresh, so both end it.
        if (smartRefreshLayout.isRefreshing) smartRefreshLayout.finishRefresh()
        if (count > 0) {
            when (count) {
                in (1..99) -> {
                    view.findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_message).text = count.toString()
                    view.findViewById<TextView>(R.id.tv_message).setBackgroundResource(R.drawable.bg_host_indicator)
                }
                else -> {
                    if (count > 99) {
                        view.findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_message).text = count.toString()
                        view.findViewById<TextView>(R.id.tv_message).setBackgroundResource(R.drawable.bg_large_host_indicator)
                    }
                }
            }
        } else {
            view.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        }
    }

    fun setData(user: UserBean?) {
        if (smartRefreshLayout.isRefreshing) smartRefreshLayout.finishRefresh()
        Glide.with(this).load(user?.data?.user_info?.avatar_url)
            .apply(RequestOptions().placeholder(R.mipmap.ic_member_icon_default))
            .into(view.findViewById<CircleImageView>(R.id.iv_icon))
        view.findViewById<TextView>(R.id.tv_name).text = user?.data?.user_info?.nickname
        view.findViewById<TextView>(R.id.tv_phone).text = getString(R.string.phone) + "：" + user?.data?.user_info?.mobile
        view.findViewById<ImageView>(R.id.iv_sex)
            .setImageResource(if (user?.data?.user_info?.sex == 2) R.mipmap.sex_female else R.mipmap.sex_male)
        // Expects members to hold at least two entries: index 0 is the potential count and index 1
        // the full-member count.
        view.findViewById<TextView>(R.id.tv_potential_count).text = user?.data?.data_stat?.members?.get(0)
        view.findViewById<TextView>(R.id.tv_full_member_count).text = user?.data?.data_stat?.members?.get(1)
        // When true, shows the manager block with three sales totals and requests the line chart.
        // When false, shows the staff block and requests the gauge. When null, neither block is
        // toggled and no chart is requested.
        when (user?.data?.special_flag) {
            true -> {
                view.findViewById<RelativeLayout>(R.id.layout_manager).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.layout_staff).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_today_sale_manager).text = "¥${user?.data?.data_stat?.sale?.today}"
                view.findViewById<TextView>(R.id.tv_week_sale_manager).text = "¥${user?.data?.data_stat?.sale?.week}"
                view.findViewById<TextView>(R.id.tv_month_sale_manager).text = "¥${user?.data?.data_stat?.sale?.month}"
                setLineChart(1)
            }
            false -> {
                view.findViewById<RelativeLayout>(R.id.layout_staff).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.layout_manager).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_today_sale).text = "¥" + user?.data?.data_stat?.sale?.today
                view.findViewById<TextView>(R.id.tv_week_sale).text = "¥" + user?.data?.data_stat?.sale?.week
                view.findViewById<TextView>(R.id.tv_staff_sale_count).text = getString(R.string.month_sale_count) + user?.data?.data_stat?.sale?.month
                //设置销量任务饼状图
                setLineChart(2)
            }
            null -> {}
        }
        // Only changes the button's look; onClick separately checks the same flag on mUser before
        // opening the add-member screen. A null flag leaves the current look unchanged.
        when (user?.data?.add_member_flag) {
            true -> {
                val drawable = resources.getDrawable(R.mipmap.mine_icon_add_member)
                view.findViewById<TextView>(R.id.tv_add_member).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                view.findViewById<TextView>(R.id.tv_add_member).setTextColor(resources.getColor(R.color.gray_text))
            } false -> {
                val drawable = resources.getDrawable(R.mipmap.ic_add_member_disabled)
                view.findViewById<TextView>(R.id.tv_add_member).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                view.findViewById<TextView>(R.id.tv_add_member).setTextColor(resources.getColor(R.color.color_disabled_text))
            }
            null -> {}
        }

        // Unlike the two flags above, a null value here falls into the disabled branch.
        if (user?.data?.entrance_list_flag == true) {
            view.findViewById<TextView>(R.id.tv_today_entrance).setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.mine_today_entrance ,0,0)
            view.findViewById<TextView>(R.id.tv_today_entrance).setTextColor(resources.getColor(R.color.gray_text))
        } else {
            view.findViewById<TextView>(R.id.tv_today_entrance).setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.mine_today_entrance_disable ,0,0)
            view.findViewById<TextView>(R.id.tv_today_entrance).setTextColor(resources.getColor(R.color.color_disabled_text))
        }
        setGrid(user)
    }

    /**
     * Type 1 asks for line-chart data and 2 for gauge data; any other value does nothing.
     */
    private fun setLineChart(type: Int) {
        when (type) {
            1 ->  mPresenter.requestLineChart()//折线图
            2 -> mPresenter.requestGauge()  //销售仪表盘
        }
    }


    /** 设置九宫格 */
    private fun setGrid(user: UserBean?) {
        // Cleared first so that repeated setData calls do not append duplicate tiles.
        mGridTitles.clear()
        mGridNums.clear()
        // Tiles are added in the fixed order member_1, sales, coach, each only when present with
        // show equal to 1. Titles come from mine_grid_name at index 0, 1 or 2. If stat is null,
        // both lists stay empty and the grid gets zero columns.
        user?.data?.data_stat?.stat?.let {
            if (it.member_1 != null && it.member_1.show == 1) {
                mGridNums.add(it.member_1.num.toString())
                mGridTitles.add(resources.getStringArray(R.array.mine_grid_name)[0])
            }
            if (it.sales != null && it.sales.show == 1) {
                mGridNums.add(it.sales.num.toString())
                mGridTitles.add(resources.getStringArray(R.array.mine_grid_name)[1])
            }
            if (it.coach != null && it.coach.show == 1) {
                mGridNums.add(it.coach.num.toString())
                mGridTitles.add(resources.getStringArray(R.array.mine_grid_name)[2])
            }
        }
        setGridParams()
        // The click is matched by comparing the tile title against string resources, so the
        // mine_grid_name entries must equal those strings for a tap to do anything. Each next
        // value is read as two comma-separated integers; for example, "3,7" on the first tile
        // calls goCRMByAdded(3, 7).
        view.findViewById<GridView>(R.id.grid).setOnItemClickListener { _, _, index, _ ->
            val title = mGridTitles[index]
            when (title) {
                getString(R.string.today_new_potential) -> {
                    val filter = user?.data?.data_stat?.stat?.member_1?.next
                    val split = filter?.split(",")
                    (activity as MainActivity).goCRMByAdded(split!![0].toInt(), split[1].toInt())
                }

                // The sales and coach tiles both open the protection view, each with its own pair
                // of numbers.
                getString(R.string.member_protect_prompt) -> {
                    val filter = user?.data?.data_stat?.stat?.sales?.next
                    val split = filter?.split(",")
                    (activity as MainActivity).goCRMByProtect(split!![0].toInt(), split[1].toInt())

                }

                getString(R.string.coach_protect_prompt) -> {
                    val filter = user?.data?.data_stat?.stat?.coach?.next
                    val split = filter?.split(",")
                    (activity as MainActivity).goCRMByProtect(split!![0].toInt(), split[1].toInt())
                }
            }
        }
    }

    /**
     * 设置GridView参数，绑定数据
     */
    private fun setGridParams() {
        // Sizes the grid so every tile sits in one row. With dip2px(130) = 390 px on a 3x screen,
        // each item is 390 + 45 = 435 px, so three tiles give a 1305 px wide grid.
        val count = mGridTitles.size
        val columnWidth = DisplayManager.dip2px(130F)
        val itemWidth = columnWidth + DisplayManager.dip2px(15F)
        val width = itemWidth * count
        val params = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
        view.findViewById<GridView>(R.id.grid).layoutParams = params
        view.findViewById<GridView>(R.id.grid).columnWidth = columnWidth
        view.findViewById<GridView>(R.id.grid).stretchMode = GridView.NO_STRETCH
        view.findViewById<GridView>(R.id.grid).numColumns = count
        mGridAdapter = GridWarnAdapter(context, mGridNums, mGridTitles)
        view.findViewById<GridView>(R.id.grid).adapter = mGridAdapter
    }


    /**
     * Points are placed at x = 1..n in list order with the raw value as y; for example, [10, 20]
     * becomes (1, 10) and (2, 20). The marker view receives the categories list to label a touched
     * point.
     */
    override fun onLineChartData(data: MineSaleLineBean) {
        val entries = ArrayList<Entry>()
        for (i in data.data.data.indices) {
            val xVal = i + 1   //顺序是从左到右，数值Y轴根据X轴的索引，图标签用Y轴数值传入
            val yVal: Float = data.data.data[i]
            val entry = Entry(xVal.toFloat(), yVal)
            entries.add(entry)
        }
        // Zoom is turned off and all axes, grid lines, labels and the legend are hidden, leaving
        // only the filled line and the tap marker.
        view.findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false)
        view.findViewById<LineChart>(R.id.line_chart).animateXY(2500, 2500)
        val mv = ChartMarkerView(activity, R.layout.mine_chart_marker, data.data.categories)
        mv.chartView = view.findViewById<LineChart>(R.id.line_chart)
        view.findViewById<LineChart>(R.id.line_chart).marker = mv
        view.findViewById<LineChart>(R.id.line_chart).description.isEnabled = false
        view.findViewById<LineChart>(R.id.line_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        view.findViewById<LineChart>(R.id.line_chart).xAxis.setDrawGridLines(false)
        view.findViewById<LineChart>(R.id.line_chart).xAxis.setDrawAxisLine(false)
        view.findViewById<LineChart>(R.id.line_chart).xAxis.setDrawLabels(false)
        view.findViewById<LineChart>(R.id.line_chart).axisRight.isEnabled = false
        view.findViewById<LineChart>(R.id.line_chart).axisLeft.isEnabled = false
        view.findViewById<LineChart>(R.id.line_chart).axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        view.findViewById<LineChart>(R.id.line_chart).setScaleXEnabled(false)
        view.findViewById<LineChart>(R.id.line_chart).setScaleYEnabled(false)
        view.findViewById<LineChart>(R.id.line_chart).legend.isEnabled = false
        view.findViewById<LineChart>(R.id.line_chart).legend.mNeededHeight = 0f
        view.findViewById<LineChart>(R.id.line_chart).setNoDataText(getString(R.string.no_data))

        val lineSet = LineDataSet(entries, "")
        lineSet.color = resources.getColor(R.color.colorPrimary)
        // Point values are drawn in a transparent colour so no numbers appear on the line. The
        // transparent highlight colour below likewise hides the highlight line, leaving just the
        // marker on tap.
        lineSet.valueTextColor = resources.getColor(R.color.transparent)
        lineSet.lineWidth = 1F
        lineSet.setDrawFilled(true)
        lineSet.setDrawCircles(false)
        lineSet.setDrawCircleHole(false)
        lineSet.isHighlightEnabled = true
        lineSet.highLightColor = resources.getColor(R.color.transparent)
        lineSet.fillColor = resources.getColor(R.color.colorPrimary)
        //使用接口ILineDataSet，才能use LineLineDataSet
        val lineDataSets = ArrayList<ILineDataSet>()
        lineDataSets.add(lineSet)
        val lineData = LineData(lineDataSets)
        view.findViewById<LineChart>(R.id.line_chart).setData(lineData)
        view.findViewById<LineChart>(R.id.line_chart).invalidate()
    }


    /**
     * Sets up a half-circle gauge: maxAngle 180 with rotationAngle 180 draws only a semicircle
     * starting from the left, and touch is disabled so it cannot be spun.
     */
    override fun onRoundChartData(data: MineSaleGauge) {
        view.findViewById<PieChart>(R.id.pie_chart).isUsePercentValues = true
        view.findViewById<PieChart>(R.id.pie_chart).description.isEnabled = false
        view.findViewById<PieChart>(R.id.pie_chart).setDrawCenterText(false)
        view.findViewById<PieChart>(R.id.pie_chart).isTouchEnabled = false
        view.findViewById<PieChart>(R.id.pie_chart).isDrawHoleEnabled = true
        view.findViewById<PieChart>(R.id.pie_chart).setHoleColor(Color.WHITE)
        view.findViewById<PieChart>(R.id.pie_chart).transparentCircleAlpha = 0
        view.findViewById<PieChart>(R.id.pie_chart).maxAngle = 180f// 半圆
        view.findViewById<PieChart>(R.id.pie_chart).rotationAngle = 180f
        setPieData(data)  //设置blank的颜色效果
        view.findViewById<PieChart>(R.id.pie_chart).animateXY(1500, 1500)
        // The task amount and the percent label are filled from the same response that drives the
        // slices.
        view.findViewById<TextView>(R.id.tv_task_money).text = data.data.task_money.toString()
        view.findViewById<PieChart>(R.id.pie_chart).legend.isEnabled = false
        view.findViewById<TextView>(R.id.tv_staff_percent).text = "${data.data.percent}%"

    }

    //饼图目前案例
    //todo: 相差的颜色，是否需要重新定义了?
    fun setPieData(data: MineSaleGauge) {
        // Builds the slices: 65 gives 65 and 35, and a percent of 100 or more gives a single full
        // slice. Because isUsePercentValues is on, slice sizes are shown as shares of their total.
        val value  = ArrayList<PieEntry>()
       value.add(PieEntry(data.data.percent.toFloat()))
        if (data.data.percent.toFloat() < 100f) {
            value.add(PieEntry( 100f - data.data.percent.toFloat() ))
        }
        if (MATERIAL_COLORS.size == 0) {
            MATERIAL_COLORS.add(CommonUtil.rgb("#ffa014"))
            MATERIAL_COLORS.add(CommonUtil.rgb("#f9f9f9"))
        }
        val pieDataSet = PieDataSet(value, "")
        // With only one slice, only the first colour is used.
        pieDataSet.colors = MATERIAL_COLORS
        // Value labels are transparent, so the percentage appears only in tv_staff_percent.
        pieDataSet.valueTextColor = resources.getColor(R.color.transparent)
        val pieData = PieData(pieDataSet)
        pieData.setValueFormatter(PercentFormatter())
        view.findViewById<PieChart>(R.id.pie_chart).data = pieData
        view.findViewById<PieChart>(R.id.pie_chart).setEntryLabelColor(resources.getColor(R.color.chart_empty))
        view.findViewById<PieChart>(R.id.pie_chart).invalidate()
    }

    /**
     * Runs when the fragment is first shown; the presenter answers through onShowShopMallView.
     */
    override fun lazyLoad() {
        mPresenter.getDmallConfig()
    }

    /**
     * Request codes 100, 101 and 102 pair with the handling in onActivityResult.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting -> startActivityForResult(Intent(activity, SettingActivity::class.java), 100)

            R.id.layout_user ->startActivityForResult(Intent(activity, UserActivity::class.java), 101)

            R.id.iv_message -> startActivityForResult(Intent(activity, HardwareMsgActivity::class.java), 102)

            R.id.tv_today_schedule -> (activity as MainActivity).goAppointByTargetDate(Date())

            R.id.tv_today_contact -> (activity as MainActivity).goCRMByContactDays(1)

            // The entrance and add-member actions are silently ignored unless the matching flag on
            // mUser is exactly true.
            R.id.tv_today_entrance -> {
                if (mUser?.data?.entrance_list_flag == true) {
                    TodayEntranceActivity.start(context)
                }
            }

            R.id.tv_add_member -> {
                if (mUser?.data?.add_member_flag == true) {
                    AddMemberActivity.start(context)
                }
            }

            R.id.tv_potential_count -> (activity as MainActivity).goCRMByMemberType(1)

            R.id.tv_full_member_count -> (activity as MainActivity).goCRMByMemberType(2)

            // The shop URL is fetched from the presenter at click time, so it reflects whatever
            // config was last loaded.
            R.id.mine_fl_shop -> ShoppingMallActivity.start(activity, resources.getString(R.string.st_shop_name), mPresenter.getShopMallUrl())
        }
    }

    /**
     * Hides or shows the shop entry and starts or stops its money animation to match.
     */
    override fun onShowShopMallView(show: Boolean) {
        view.findViewById<TextView>(R.id.mine_tv_shop_hint).text = getString(R.string.st_shop_name)
        view.findViewById<FrameLayout>(R.id.mine_fl_shop).visibility = if (show) View.VISIBLE else View.GONE
        shopAnimator(show, view.findViewById<ImageView>(R.id.iv_shop_money).drawable)
    }

    /**
     * Stopping first makes a start replay the animation from its first frame. Drawables that are
     * not AnimationDrawable are ignored, and any exception is printed instead of propagating.
     */
    private fun shopAnimator(start: Boolean, drawable: Drawable?) {
        try {
            if (drawable is AnimationDrawable) {
                drawable.stop()
                if (start) {
                    drawable.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on RESULT_OK. A result from settings (100) finishes the host activity. A result
     * from the user screen (101) reloads the avatar from its "avatar" extra. Code 102 has no
     * handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) { //界面跳转返回值
                100 -> activity.finish()
                101 -> {
                    Glide.with(this).load(data?.getStringExtra("avatar")).
                            into(view.findViewById<CircleImageView>(R.id.iv_icon))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Refreshes the unread-message badge every time the page comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).mPresenter.getMsgCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the shop animation so it does not keep running after the view is torn down.
        shopAnimator(false, view.findViewById<ImageView>(R.id.iv_shop_money)?.drawable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached here rather than in onDestroyView, so the presenter stays attached while the
        // fragment exists without a view.
        mPresenter.detachView()
    }

    companion object {
        /**
         * The title is stored only in the field; the bundle set as arguments is left empty.
         */
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * Errors are reported as a toast with the message only; the error code is not used.
     */
    override fun showError(msg: String, errCode: Int) {
        showToast(msg)
    }

    override fun showLoading() {
        // mStatusView is nullable, so the loading and content states are applied only when a
        // status view exists.
        mStatusView?.showLoading()
    }

    override fun hideLoading() {
        mStatusView?.showContent()
    }
}
