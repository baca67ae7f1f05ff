/*
 * Shows a class's current coach, lets the user pick another from a bottom popup list, and finishes
 * with a result code. The presenter is attached in init and given the int id from the launch
 * intent in initData. It is asked for data in start and detached in onDestroy. It calls back into
 * setData, showLoading, hideLoading, showError and goBack. While loading, every touch event is
 * swallowed, and the popup is built once and then refreshed with the presenter's list and selected
 * index each time it opens.
 */
package styd.saas.staff.layout.appoint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.classic.common.MultipleStatusView

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.ChangeCoachContract
import styd.saas.staff.mvp.presenter.ChangeCoachPresenter
import styd.saas.staff.showToast
import styd.saas.staff.view.SelectorPopupWindow

class ChangeCoachActivity : BaseActivity(), ChangeCoachContract.View, View.OnClickListener {

    private val mPresenter by lazy { ChangeCoachPresenter() }
    private val mHandler by lazy { Handler() }

    private lateinit var imgVBack:                 ImageView
    private lateinit var tvSave:                   TextView
    private lateinit var tvCoachName:              TextView

    /**
     * Stays 0 when the intent has no "id" extra; in that case only a toast is shown.
     */
    private var mId               =         0
    private var mPopupWindow:  SelectorPopupWindow<String>? = null
    private var mToast:                               Toast? = null
    /**
     * True from showLoading until hideLoading; while set, dispatchTouchEvent consumes every touch
     * before any view sees it.
     */
    private var mInterceptTouch                          = false

    override fun initView() {
        imgVBack        = findViewById(R.id.back_imgV)
        tvSave          = findViewById(R.id.save_tv)
        tvCoachName     = findViewById(R.id.coach_name_tv)

        imgVBack.setOnClickListener(this)
        tvSave    .setOnClickListener(this)
        tvCoachName.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        if (intent.hasExtra(ID_KEY)) {
            mId = intent.getIntExtra(ID_KEY, 0)
        } else {
            showToast(this, getString(R.string.init_data_failed))
        }
    }

    override fun start() {
        super.start()
        mPresenter.requestData(mId)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.back_imgV -> goBack(false)
                R.id.save_tv -> mPresenter.saveClassCoach()
                R.id.coach_name_tv -> showPopWindow()
            }
        }
    }

    override fun goBack(isOK: Boolean) {
        setResult(if (isOK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The first call builds a full-screen popup that ignores outside touches. Later calls only
     * reset its data, so a reopened list shows the presenter's current coaches and selection. In
     * both cases it is shown at the bottom of the change_coach_layout root.
     */
    private fun showPopWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = SelectorPopupWindow.Companion.Builder<String>(this)
                    .setData(mPresenter.getCoachList(), mPresenter.getSelectIndex())
                    .setIsOutsideTouchable(false)
                    .setWidth(FrameLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(FrameLayout.LayoutParams.MATCH_PARENT)
                    .setOnClickListener(object: SelectorPopupWindow.Companion.OnClickListener<String> {
                        override fun onBtnOKClick(popupWindow: SelectorPopupWindow<String>, index: Int, item: String?) {
                            // A null item leaves the popup open and changes nothing.
                            item?.let {
                                // TextUtils.isEmpty is true for null or "", which counts as
                                // accepted, so the label takes the new name. Any other message is
                                // toasted and the label keeps the old coach; the popup closes in
                                // both cases.
                                val errMsg = mPresenter.setClassCoach(index, it)
                                if (TextUtils.isEmpty(errMsg)) {
                                    tvCoachName.text = it
                                } else {
                                    showToast(this@ChangeCoachActivity, errMsg)
                                }
                                mPopupWindow?.dismiss()
                            }
                        }

                        override fun onBtnCancelClick(popupWindow: SelectorPopupWindow<String>) {
                            mPopupWindow?.dismiss()
                        }
                    })
                    .build()
        } else {
            mPopupWindow?.setData(mPresenter.getCoachList(), mPresenter.getSelectIndex())
        }
        mPopupWindow?.let {
            val root = findViewById<View>(R.id.change_coach_layout)
            it.showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }
    }

    override fun setData(currentCoach: String) {
        tvCoachName.text = currentCoach
    }

    override fun showLoading() {
        mInterceptTouch = true
        mStatusView?.showLoading()
    }

    /**
     * Content is shown only if the status view is still in the loading state, so a different state
     * set meanwhile is kept. Touch blocking is cleared in every case.
     */
    override fun hideLoading() {
        mStatusView?.let {
            if (it.viewStatus == MultipleStatusView.STATUS_LOADING) {
                mStatusView?.showContent()
            }
        }
        mInterceptTouch = false
    }

    override fun showError(msg: String, errCode: Int) {
        // The previous error toast is cancelled first, so rapid repeated errors replace each other
        // instead of queuing.
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override val context: Context get() = this

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback and message posted to mHandler.
        mHandler.removeCallbacksAndMessages(null)
        mPresenter.detachView()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (mInterceptTouch) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun layoutId(): Int = R.layout.activity_change_coach

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
            when(keyCode) {
                // The back key goes through goBack(false), giving RESULT_CANCELED just like the
                // back image.
                KeyEvent.KEYCODE_BACK -> {
                    goBack(false)
                    true
                }
                else -> super.onKeyDown(keyCode, event)
            }

    /**
     * Runs at construction, before initView, initData or start, so the presenter has its view
     * before any request is made.
     */
    init {
        mPresenter.attachView(this)
    }

    companion object {

        private const val ID_KEY = "id"

        /**
         * A plain launch, so the result set in goBack is not returned to the caller.
         */
        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, ChangeCoachActivity::class.java).putExtra(ID_KEY, id))
        }

        /**
         * The caller receives RESULT_OK or RESULT_CANCELED from goBack under requestCode.
         */
        fun start(activity: Activity, id: Int, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChangeCoachActivity::class.java)
                    .putExtra(ID_KEY, id), requestCode)
        }
    }
}
