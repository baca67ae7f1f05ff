/*
 * Loads data for the main screen: user info, shop and sales pickers, the message count, and a
 * version check that can lead to downloading and installing an APK. The shop and sale lists are
 * kept by the presenter and rebuilt on each request. Each starts with an "all" entry whose id is
 * 0. readyToDownload depends on the VersionBean saved by an earlier successful checkVersionUpdate.
 * The running download task is held so that stopDownload can cancel it.
 */
package styd.saas.staff.mvp.presenter

import io.reactivex.functions.Consumer

import java.util.Locale

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.MainContract
import styd.saas.staff.mvp.model.MainModel
import styd.saas.staff.mvp.model.bean.SaleBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.model.bean.VersionBean
import styd.saas.staff.mvp.task.DownloadAsyncTask
import styd.saas.staff.net.exception.ExceptionHandle
import styd.saas.staff.readyToInstallApk
import styd.saas.staff.utils.Constants

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {
    private val mMainModel by lazy { MainModel() }
    /**
     * The view gets these same list instances, which the next request clears and refills.
     */
    private var mShopList = arrayListOf<ShopBean.Data.Shop>()
    private var mSaleList = arrayListOf<SaleBean.Data.Sale>()
    private var mVersionBean: VersionBean? = null
    private var mDownloadAsyncTask: DownloadAsyncTask? = null

    override fun requestUser() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(mMainModel.getUserInfo().subscribe(Consumer {
            mRootView?.apply {
                hideLoading()
                userResult(it)
            }
        }, Consumer {
            mRootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
            }
        }))
    }

    override fun requestShops() {
        checkViewAttached()
        mShopList.clear()
        // The placeholder is added before the request, so on an error or a non-200 code the view
        // still gets a one-item list.
        mShopList.add(ShopBean.Data.Shop(0, mRootView?.context!!.getString(R.string.all_shop)))
        addSubscription(mMainModel.getShopList().subscribe(Consumer {
            if (it.code == 200) mShopList.addAll(it.data.shops)
            mRootView?.shopsResult(mShopList)
        }, Consumer {
            mRootView?.shopsResult(mShopList)
        }))
    }

    override fun requestSales(shopId: Long) {
        mSaleList.clear()
        mSaleList.add(SaleBean.Data.Sale(0, mRootView?.context!!.getString(R.string.all_sale)))
        addSubscription(mMainModel.getSaleList(shopId).subscribe(Consumer {
            mRootView?.apply {
                if (it.code == 200) {
                    // An empty sales list shows a notice with code 0 but still delivers the list
                    // with only the "all sales" entry.
                    if (it.data.sales.isEmpty()) {
                        showError(context.getString(R.string.this_shop_no_sales), 0)
                    }
                    mSaleList.addAll(it.data.sales)
                }
                salesResult(mSaleList)
            }
        }, Consumer {
            mRootView?.salesResult(mSaleList)
        }))
    }

    override fun getMsgCount() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(mMainModel.getMsgCount().subscribe(Consumer {
            mRootView?.apply {
                hideLoading()
                msgCount(it)
            }
        }, Consumer {
            mRootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
            }
        }))
    }

    override fun checkVersionUpdate() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(mMainModel.getVersionInfo().subscribe(Consumer {
            mRootView?.apply {
                if (it.code == 200) {
                    handleVersionInfo(it)
                    hideLoading()
                } else {
                    hideLoading()
                    // On a non-200 code, noUpdate runs before the error is shown; on a thrown
                    // error the order is reversed.
                    noUpdate()
                    showError(it.msg, 0)
                }
            }
        }, Consumer {
            mRootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                noUpdate()
            }
        }))
    }

    private fun handleVersionInfo(versionBean: VersionBean) {
        mVersionBean = versionBean
        mRootView?.apply {
            // 14 / "1.6.2" are the installed version code and name
            if (versionBean.data.code > 14) {
                showUpdateDialog(String.format(Locale.CHINA, context.getString(R.string.update_tip,
                        "1.6.2", versionBean.data.name)), versionBean.data.force
                )
            } else noUpdate()
        }
    }

    override fun readyToDownload() {
        // Requires checkVersionUpdate to have stored a VersionBean and a view to be attached;
        // otherwise the !! operators throw. The file is saved as Constants.APK_NAME, the same name
        // readyToInstall opens.
        mDownloadAsyncTask = DownloadAsyncTask(mRootView!!.context,
                mVersionBean!!.data.url, Constants.APK_NAME, mRootView!!.downloadListener)
        mDownloadAsyncTask?.execute()
    }

    override fun stopDownload() {
        // Passing true also interrupts a running task. Nothing happens if no download was started,
        // and the finished or cancelled task stays referenced.
        mDownloadAsyncTask?.cancel(true)
    }

    override fun readyToInstall() {
        mRootView?.context!!.readyToInstallApk(Constants.APK_NAME)
    }
}
