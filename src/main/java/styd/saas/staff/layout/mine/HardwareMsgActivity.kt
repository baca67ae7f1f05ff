/*
 * Shows message records for the chosen shop in a pull-to-refresh list, with a checkbox that opens
 * a shop picker above it. Requests go out through the presenter, which is attached at construction
 * and detached in onDestroy; results come back through onShopsResult and onNoticeResult. Picking a
 * shop passes its id to the presenter, marks it in the shop adapter, puts its name on the checkbox
 * and closes the picker. While mInterceptTouch is set, dispatchTouchEvent consumes every touch.
 * showLoading sets the flag, hideLoading clears it, and interceptTouch sets it for a short window
 * after a click.
 */
package styd.saas.staff.layout.mine

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_hardware_msg.*

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.base.BaseBean
import styd.saas.staff.layout.mine.adapter.MsgAdapter
import styd.saas.staff.layout.mine.adapter.ShopAdapter
import styd.saas.staff.mvp.contract.MsgCenterContract
import styd.saas.staff.mvp.model.bean.NoticeBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.presenter.MsgCenterPresenter
import styd.saas.staff.showToast
import styd.saas.staff.view.adapter.OnItemClickListener

class HardwareMsgActivity : BaseActivity(), MsgCenterContract.View, CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    private val mHandler by lazy { Handler() }
    private val mPresenter: MsgCenterContract.Presenter by lazy { MsgCenterPresenter() }
    private var mToast: Toast? = null
    /**
     * Set by showLoading and interceptTouch, cleared by hideLoading or by the delayed runnable.
     */
    private var mInterceptTouch = false
    private lateinit var mShopAdapter: ShopAdapter
    private lateinit var mMsgAdapter: MsgAdapter

    init {
        // Runs during construction, so the presenter has its view before any lifecycle callback
        // calls it.
        mPresenter.attachView(this)
    }

    override fun initView() {
        mStatusView = multiple
        title_view.setTitle(getString(R.string.msg_center))
        title_view.setOnLeftIconClickListener(this)
        cBoxShopName.text = getString(R.string.all_shop)
        cBoxShopName.setOnCheckedChangeListener(this)
        // Both adapters start with empty lists, and the presenter callbacks fill them later.
        mShopAdapter = ShopAdapter(this, ArrayList(), 0L, R.layout.item_msg_view_shop)
        mShopAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                data?.let {
                    val shop = it as ShopBean.Data.Shop
                    mPresenter.setTargetShop(shop.shop_id)
                    mShopAdapter.updateShopId(shop.shop_id)
                    cBoxShopName.text = shop.name
                    // Unchecking fires onCheckedChanged, which hides the shop list again.
                    cBoxShopName.isChecked = false
                }
            }
        })
        shopRecyclerView.layoutManager = LinearLayoutManager(this)
        shopRecyclerView.adapter = mShopAdapter
        recordRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPresenter.requestData()
            }
        })
        recordRefreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                mPresenter.loadMoreData()
            }
        })
        recordRefreshLayout.setRefreshHeader(ClassicsHeader(this))
        recordRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        mMsgAdapter = MsgAdapter(this, ArrayList(), R.layout.item_view_hardware_msg_info)
        entranceRecyclerView.layoutManager = LinearLayoutManager(this)
        entranceRecyclerView.adapter = mMsgAdapter
    }

    override fun start() {
        mStatusView?.showLoading()
        mPresenter.requestShops()
        mPresenter.requestData()
        mPresenter.getMsgRead()
    }

    override fun getContext(): Context = this

    override fun layoutId(): Int = R.layout.activity_hardware_msg

    override fun onShopsResult(shops: ArrayList<ShopBean.Data.Shop>, shopId: Long) {
        mShopAdapter.updateData(shops, shopId)
    }

    /**
     * An empty list switches the status view to its empty state. The adapter still gets the list
     * either way, so old rows are cleared.
     */
    override fun onNoticeResult(records: ArrayList<NoticeBean.Data.NoticeRecord>) {
        if (records.isEmpty()) {
            mStatusView?.showEmpty()
        } else {
            mStatusView?.showContent()
        }
        mMsgAdapter.updateData(records)
    }

    override fun onMsgRead(data: BaseBean) {
    }

    override fun showLoading() {
        mInterceptTouch = true
    }

    override fun hideLoading() {
        // Only replaces the loading state, so an empty state already set by onNoticeResult is not
        // overwritten.
        if (mStatusView?.viewStatus == MultipleStatusView.STATUS_LOADING) {
            mStatusView?.showContent()
        }
        // Stops whichever of the header or footer animations the last request started.
        if (recordRefreshLayout.isRefreshing) {
            recordRefreshLayout.finishRefresh()
        }
        if (recordRefreshLayout.isLoading) {
            recordRefreshLayout.finishLoadmore()
        }
        mInterceptTouch = false
    }

    override fun showError(msg: String, errCode: Int) {
        // Cancels the previous toast so rapid errors replace each other instead of queueing.
        mToast?.cancel()
        mToast = showToast(this@HardwareMsgActivity, msg)
    }

    override fun onClick(v: View?) {
        // Called before the id check, so every click blocks touches briefly, even one that
        // finishes the screen.
        interceptTouch()
        v?.let {
            when (it.id) {
                R.id.left_image -> {
                    finish()
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.let {
            when (it.id) {
                R.id.cBoxShopName -> {
                    // The checkbox state alone controls whether the shop list is visible.
                    layoutShopList.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true reports the event as handled without passing it to any view.
        return if (mInterceptTouch) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    // Swallows touch events for a short moment after a click
    private fun interceptTouch() {
        mInterceptTouch = true
        // Clearing pending runnables restarts the window. A click at 0 ms and another at 300 ms
        // keep touches blocked until 700 ms.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            mInterceptTouch = false
        }, 400)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed runnable so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null)
        mPresenter.detachView()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HardwareMsgActivity::class.java))
        }
    }
}
