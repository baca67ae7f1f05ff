/*
 * Hosts four tab fragments in one container and is the view for MainPresenter. Requests go out
 * through the presenter, and results come back through userResult, shopsResult, salesResult,
 * showUpdateDialog and noUpdate. A tab change runs one transaction that hides every held fragment,
 * then shows or adds the chosen one. Updates run from the update dialog to readyToDownload, then
 * through the download listener and DownloadDialog, to readyToInstall. A forced update is checked
 * again on resume and when the download is cancelled. The CRM tab opens a right-side filter
 * drawer, whose shop and sales lists are filled by the presenter's results.
 */
package styd.saas.staff.layout

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentTransaction
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Toast

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import java.util.Date

import styd.saas.staff.R
import styd.saas.staff.showToast
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.layout.appoint.AppointFragment
import styd.saas.staff.layout.crm.CRMFragment
import styd.saas.staff.layout.mine.MineFragment
import styd.saas.staff.layout.statistic.StatisticFragment
import styd.saas.staff.mvp.contract.MainContract
import styd.saas.staff.mvp.model.bean.MsgBean
import styd.saas.staff.mvp.model.bean.SaleBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.model.bean.TabEntity
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.presenter.MainPresenter
import styd.saas.staff.mvp.task.DownloadAsyncTask
import styd.saas.staff.utils.CommonUtil
import styd.saas.staff.utils.DeviceUtil
import styd.saas.staff.utils.DisplayManager
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CRMFilterView
import styd.saas.staff.view.CheckNotificationDialog
import styd.saas.staff.view.DownloadDialog
import styd.saas.staff.view.VersionUpdateDialog
import styd.saas.staff.view.drawerlayout.CustomDrawerLayout

class MainActivity : BaseActivity(), MainContract.View {

    /**
     * Created lazily but touched in init, so the presenter exists and holds this view from
     * construction until detachView in onDestroy.
     */
    val mPresenter by lazy { MainPresenter() }

    init {
        mPresenter.attachView(this)
    }

    override val context: Context get() = this

    /**
     * Reads and writes go through the Preference delegate under the key "user"; the UserBean given
     * is the default when nothing is stored.
     */
    var mUser: UserBean by Preference("user", UserBean(200, "", null, ""))
    private var mTabIndex = 0
    private lateinit var mDownloadListener: DownloadAsyncTask.DownloadListener
    /**
     * True only when the last update check reported force == 1; while set, onResume and cancelling
     * the download start another check.
     */
    private var mForceCheckedUpdate = false
    private var mStatisticFragment: StatisticFragment? = null
    private var mCRMFragment: CRMFragment? = null
    private var mAppointFragment: AppointFragment? = null
    private var mMineFragment: MineFragment? = null
    private var mDownloadDialog: DownloadDialog? = null
    private var mUpdateDialog: VersionUpdateDialog? = null
    private var mExitTime: Long = 0
    private var mToast: Toast? = null
    /**
     * These three arrays run in parallel by index: 0 mine, 1 appoint, 2 CRM, 3 statistic;
     * switchFragment, onKeyDown and onTabReselect hard-code the same positions.
     */
    private val mTitles = arrayOf("我的", "预约", "CRM", "统计")
    private val mIconUnSelectIds = intArrayOf(
            R.mipmap.ic_mine_normal, R.mipmap.ic_appoint_normal,
            R.mipmap.ic_crm_normal, R.mipmap.ic_statistic_normal)
    private val mIconSelectIds = intArrayOf(
            R.mipmap.ic_mine_selected, R.mipmap.ic_appoint_selected,
            R.mipmap.ic_crm_selected, R.mipmap.ic_statistic_selected)
    private val mTabEntities = ArrayList<CustomTabEntity>()

    companion object {
        private const val KEY_TIME = "TIME"
        // The time extra is a string; onNewIntent reads it as seconds and opens the appointment
        // tab at that date.
        fun start(context: Context, time: String) {
            context.startActivity(Intent(context, MainActivity::class.java)
                    .putExtra(KEY_TIME, time))
        }
    }

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView() {
        findViewById<CustomDrawerLayout>(R.id.drawerLayout).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val layoutParams = findViewById<CRMFilterView>(R.id.crmFilterView).layoutParams
        // The drawer is four fifths of the screen width, e.g. 1080 px gives 864; if the width is
        // null it falls back to 320 dp.
        layoutParams.width = DisplayManager.getScreenWidth()?.let { (it * 4.0F / 5).toInt() }
                ?: DeviceUtil.dp2px(this, 320F)
        // Reset reloads the shop list; a shop change loads that shop's sales; OK hands the filter
        // to the CRM fragment and closes the drawer.
        findViewById<CRMFilterView>(R.id.crmFilterView).setOnResetClick {
            mPresenter.requestShops()
        }
        findViewById<CRMFilterView>(R.id.crmFilterView).setOnOKClick {
            mCRMFragment?.setFilterData(filterData = it)
            findViewById<CustomDrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END, true)
        }
        findViewById<CRMFilterView>(R.id.crmFilterView).setOnShopIdChanged {
            mPresenter.requestSales(it)
        }
        // Handed to the presenter through downloadListener, so it must be set here before the
        // presenter reads it or the lateinit access throws.
        mDownloadListener = object : DownloadAsyncTask.DownloadListener {
            override fun onDownloadStarted() {
                // Progress is reset before showing so a reused dialog doesn't open at the last
                // run's value; on the first run the dialog is still null and is built by
                // showDownloadDialog.
                mDownloadDialog?.update(0)
                showDownloadDialog()
            }

            override fun onDownloading(progress: Int) {
                mDownloadDialog?.update(progress)
            }

            override fun onDownloadFailed(msg: String) {
                showError(msg, 0)
            }

            // Dismisses progress first, then lets the presenter go on to install.
            override fun onDownloadFinished() {
                mDownloadDialog?.dismiss()
                mPresenter.readyToInstall()
            }
        }
    }

    override fun initData() {
    }

    /**
     * Loads the user and checks the version; later checks run only when forced.
     */
    override fun start() {
        mPresenter.requestUser()
        mPresenter.checkVersionUpdate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // tabIndex is stored only when the tab layout exists, and onCreate reads it back.
        if (findViewById<CommonTabLayout>(R.id.layout_tab) != null) {
            outState.putInt("tabIndex", mTabIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the restored tab is known when switchFragment runs below;
        // a missing key yields 0.
        savedInstanceState?.let {
            mTabIndex = it.getInt("tabIndex")
        }
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager has restored the earlier fragments; they are
        // taken up again so they are hidden and shown, not added over.
        mMineFragment = supportFragmentManager.findFragmentByTag("home") as MineFragment?
        mAppointFragment = supportFragmentManager.findFragmentByTag("appoint") as AppointFragment?
        mCRMFragment = supportFragmentManager.findFragmentByTag("CRM") as CRMFragment?
        mStatisticFragment = supportFragmentManager.findFragmentByTag("statistic") as StatisticFragment?
        initTab()
        findViewById<CommonTabLayout>(R.id.layout_tab).currentTab = mTabIndex
        switchFragment(mTabIndex)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mPresenter.requestUser()
        if (intent?.hasExtra(KEY_TIME) == true) {
            val date = try {
                // The extra is seconds, so it is scaled to milliseconds: "60" becomes 60000. A
                // null or non-numeric value throws and falls back to the current time.
                Date(intent?.getStringExtra(KEY_TIME)?.toLong()?.times(1000)!!)
            } catch (e: Exception) {
                Date()
            }
            goAppointByTargetDate(date)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs a check only for a forced update, so leaving it unfinished brings the dialog back
        // each time the screen resumes.
        checkVersionUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // On the statistic tab the fragment gets the back press first; true means it
                // handled it and nothing else happens.
                if (mTabIndex == 3) {
                    val goBack = mStatisticFragment?.onGoBack()
                    if (goBack == true) {
                        return true
                    }
                }
                // A press more than 2000 ms after the last toast shows a new toast; presses at 0
                // and 1500 ms finish, and presses at 0 and 2500 ms toast twice.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    mExitTime = System.currentTimeMillis()
                    showToast(this, getString(R.string.press_more_back_exit))
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun userResult(user: UserBean) {
        // Stored through the preference, then given to the mine fragment if it has been created.
        mUser = user
        mMineFragment?.mUser = user
        mMineFragment?.setData(user)
    }

    override fun msgCount(msgBean: MsgBean) {
        mMineFragment?.setMsgCount(msgBean.data.not_read_count)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(msg: String, errCode: Int) {
        // The previous toast is cancelled so rapid errors, download failures included, replace
        // each other rather than queue.
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun noUpdate() {
        // The notification prompt comes only after a version check reports no update.
        checkNotification()
    }

    private fun checkNotification() {
        // When notifications are off, the dialog's button opens this package's app details
        // settings in a new task and dismisses the dialog.
        if (!CommonUtil.isNotificationEnabled(applicationContext)) {
            CheckNotificationDialog(this@MainActivity).apply {
                setOnGoOpenClick {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                    it.dismiss()
                }
                show()
            }
        }
    }

    override val downloadListener: DownloadAsyncTask.DownloadListener get() = mDownloadListener

    override fun showUpdateDialog(tip: String, force: Int) {
        // Kept per call, but the dialog is built once, so later calls show it again with the tip
        // and force it was built with.
        mForceCheckedUpdate = force == 1
        if (mUpdateDialog == null) {
            mUpdateDialog = VersionUpdateDialog(this@MainActivity, tip, force).apply {
                setOnUpdateClick {
                    mPresenter.readyToDownload()
                    it.dismiss()
                }
            }
        }
        mUpdateDialog?.show()
    }

    private fun showDownloadDialog() {
        if (mDownloadDialog == null) {
            mDownloadDialog = DownloadDialog(this@MainActivity, getString(R.string.downloading))
                    .apply {
                        // Closing stops the download, then rechecks at once; that check runs only
                        // when the update is forced.
                        setOnCloseClick {
                            mPresenter.stopDownload()
                            it.dismiss()
                            /* 用户取消下载, 立即检查更新 */
                            checkVersionUpdate()
                        }
                    }
        }
        mDownloadDialog?.show()
    }

    private fun checkVersionUpdate() {
        if (mForceCheckedUpdate) {
            mPresenter.checkVersionUpdate()
        }
    }

    override fun shopsResult(shops: ArrayList<ShopBean.Data.Shop>) {
        findViewById<CRMFilterView>(R.id.crmFilterView).updateShops(shops)
    }

    override fun salesResult(sales: ArrayList<SaleBean.Data.Sale>) {
        findViewById<CRMFilterView>(R.id.crmFilterView).updateSales(sales)
    }

    private fun initTab() {
        // Built once per onCreate; each TabEntity pairs a title with its selected and unselected
        // icons.
        for (i in 0 until mTitles.size) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        findViewById<CommonTabLayout>(R.id.layout_tab).setTabData(mTabEntities)
        findViewById<CommonTabLayout>(R.id.layout_tab).setOnTabSelectListener(
                object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        switchFragment(position)
                    }

                    override fun onTabReselect(position: Int) {
                        when (position) {
                            // Reselecting the statistic tab refreshes it; other tabs ignore
                            // reselection.
                            3 -> mStatisticFragment?.refresh()
                        }
                    }
                })
    }

    /**
     * Hides every held fragment, then shows the target, or creates and adds it with the tag
     * onCreate looks up. The tab bar is set too, so switches made from code match it.
     * commitAllowingStateLoss lets a switch requested after state is saved run without throwing.
     */
    private fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            0 -> {
                if (mMineFragment == null || transaction.show(mMineFragment!!) == null) {
                    mMineFragment = MineFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mMineFragment!!, "home")
                }
            }
            1 -> {
                if (mAppointFragment == null || transaction.show(mAppointFragment!!) == null) {
                    mAppointFragment = AppointFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mAppointFragment!!, "appoint")
                }
            }
            2 -> {
                if (mCRMFragment == null || transaction.show(mCRMFragment!!) == null) {
                    mCRMFragment = CRMFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mCRMFragment!!, "CRM")
                }
                // The filter callback is set each time the tab shows, so a restored CRM fragment
                // gets it too; it loads shops and then opens the drawer.
                mCRMFragment?.setOnOpenFilterClick {
                    mPresenter.requestShops()
                    findViewById<CustomDrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.END, true)
                }
            }
            3 -> {
                if (mStatisticFragment == null || transaction.show(mStatisticFragment!!) == null) {
                    mStatisticFragment = StatisticFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mStatisticFragment!!, "statistic")
                }
            }
        }
        mTabIndex = position
        findViewById<CommonTabLayout>(R.id.layout_tab).currentTab = mTabIndex
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        mMineFragment?.let {
            transaction.hide(it)
        }
        mAppointFragment?.let {
            transaction.hide(it)
        }
        mCRMFragment?.let {
            transaction.hide(it)
        }
        mStatisticFragment?.let {
            transaction.hide(it)
        }
    }

    /**
     * switchFragment(2) creates the CRM fragment if none is held, so the call that follows reaches
     * a fragment. The other go methods work the same way for their tabs.
     */
    fun goCRMByMemberType(type: Int) {
        switchFragment(2)
        mCRMFragment?.showCRMByMemberType(type)
    }

    fun goCRMByContactDays(days: Int) {
        switchFragment(2)
        mCRMFragment?.showCRMByContactDays(days)
    }

    fun goCRMByAdded(type: Int, days: Int) {
        switchFragment(2)
        mCRMFragment?.showCRMByAdded(type, days)
    }

    fun goCRMByProtect(type: Int, days: Int) {
        switchFragment(2)
        mCRMFragment?.showCRMByProtect(type, days)
    }

    fun goAppointByTargetDate(date: String, format: String) {
        switchFragment(1)
        mAppointFragment?.showAppointByTargetDate(date, format)
    }

    /**
     * Used by onNewIntent; a null date is passed through to the appointment fragment unchanged.
     */
    fun goAppointByTargetDate(date: Date?) {
        switchFragment(1)
        mAppointFragment?.showAppointByTargetDate(date)
    }
}
