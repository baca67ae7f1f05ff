/*
 * Runs a staff login screen: a scroll view whose header image, overlay and title shift and scale
 * as it scrolls, two input fields that first slide the form up before they take typing, and a
 * login button that hands the credentials to a LoginPresenter. The presenter is attached when the
 * activity is constructed, given the uid and staff id from the launching intent in initData, and
 * detached in onDestroy. It answers through loginResult, showError, showLoading and hideLoading. A
 * non-empty token from loginResult opens MainActivity, and in debug builds a spinner picks and
 * saves the base URL.
 */
package styd.saas.staff.layout

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Toast

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.nineoldandroids.view.ViewHelper
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_login.*

import styd.saas.staff.R
import styd.saas.staff.api.UriConstants
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.LoginContract
import styd.saas.staff.mvp.model.bean.LoginBean
import styd.saas.staff.mvp.presenter.LoginPresenter
import styd.saas.staff.showToast
import styd.saas.staff.utils.Constants
import styd.saas.staff.utils.DisplayManager
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.LoginTipDialog
import styd.saas.staff.view.SlowScrollView

class LoginActivity : BaseActivity(),LoginContract.View,ObservableScrollViewCallbacks,View.OnClickListener {

    private var mFlexibleSpaceImageHeight: Int = 0
    /**
     * Only ever set to true, by showInput; while it is false, touching either field starts the
     * slide-up instead of editing.
     */
    private var mIsInput:Boolean = false
    /**
     * Kept so showError can cancel the previous toast before it shows the next one.
     */
    private var mToast : Toast? = null
    private val mPresenter:LoginPresenter by lazy { LoginPresenter() }
    /**
     * Reads and writes go through the Preference delegate under the key "token", with an empty
     * string as the default.
     */
    var mToken by Preference("token","")
    private var mActionBarSize:Int = 0

    /**
     * Runs at construction, so the presenter is attached before any lifecycle callback.
     */
    init {
        mPresenter.attachView(this)
        // The collapsed header height of 94dp that onScrollChanged scales and clamps against.
        mActionBarSize = (DisplayManager.dip2px(94f))
    }

    /**
     * Caps the extra title scale, so the title ranges from 1.0 to 1.3 times its size.
     */
    private val MAX_TEXT_SCALE_DELTA = 0.3f

    override fun initData() {
        super.initData()

        // A missing extra becomes 0L, for both ids.
        val uid  =  if(intent.hasExtra(KEY_UID))  intent.getLongExtra(KEY_UID,0) else 0L
        val staffId =  if (intent.hasExtra(KEY_STAFF_ID)) intent.getLongExtra(KEY_STAFF_ID,0) else 0L
        mPresenter.setData(uid,staffId)
    }
    override fun initView() {
        mFlexibleSpaceImageHeight = (resources.getDimensionPixelSize(R.dimen.flexible_space_image_height))

        scroll.setScrollViewCallbacks(this)
        // Consumes every touch, so the user cannot drag the scroll view; it moves only through
        // scrollTo and smoothScrollBySlow.
        scroll.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }

        })

        // After layout, starts 15dp down, which is the threshold onScrollChanged checks before it
        // moves the header.
        ScrollUtils.addOnGlobalLayoutListener(scroll, Runnable {
            scroll.scrollTo(0, DisplayManager.dip2px(15f))
        })

        et_account.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Before input mode starts, a lone up event is swallowed.
                // The down event goes to showInput, which starts input mode and consumes it. Once
                // input mode is on, showInput returns false and the field handles touches
                // normally.
                if(!mIsInput && event?.action == MotionEvent.ACTION_UP){
                    return true
                }
                return showInput(et_account)
            }
        })

        // Same gating as the account field.
        et_psw.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(!mIsInput && event?.action == MotionEvent.ACTION_UP){
                    return true
                }
                return  showInput(et_psw)
            }
        })

        iv_account_clear.setOnClickListener(this)

        cBox_psw_enabled.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                et_psw.inputType = if(isChecked) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Puts the cursor after the last character once the input type has changed.
                et_psw.setSelection(et_psw.text.length)
            }
        })

        btn_login.setOnClickListener(this)

        tv_forget_psw.setOnClickListener(this)
        btn_known.setOnClickListener(this)

         if (Constants.IS_DEBUG) {
             addressSpinner.visibility = View.VISIBLE
             addressSpinner.adapter = ArrayAdapter<String>(this@LoginActivity,
                     android.R.layout.simple_list_item_1, android.R.id.text1, UriConstants.URL_ARRAY)
             // Assigning savedBaseUrl saves the choice under "base_url". The next line applies it
             // to the running process.
             var savedBaseUrl by Preference("base_url",
                     UriConstants.BASE_URL)
             addressSpinner.setSelection(UriConstants.URL_ARRAY.indexOf(savedBaseUrl))
             addressSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                 override fun onNothingSelected(parent: AdapterView<*>?) {}

                 override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                     savedBaseUrl = UriConstants.URL_ARRAY[position]
                     UriConstants.BASE_URL = savedBaseUrl
                 }

             }
        }

    }

    /**
     * Message 1, posted by showInput after 500 ms, opens the keyboard on the account field.
     */
    var mHandler :Handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when(msg?.what){
                1->{
                    openKeyBord(et_account,this@LoginActivity)
                }
            }
        }
    }

    /**
     * On the first call it sets mIsInput, schedules the keyboard, scrolls the form up 263dp over
     * 2000 ms and closes any keyboard on the touched view, then returns true to consume the touch.
     * Every later call returns false, so the EditText gets the event as usual.
     */
    public fun showInput(view: EditText): Boolean{
        if(mIsInput){
            return false
        }

        mIsInput = true
        mHandler.sendEmptyMessageDelayed(1,500)
        scroll.smoothScrollBySlow(0, DisplayManager.dip2px(263f), 2000)

        // getScreenHeight is handled as nullable here, so a null height logs "null" instead of
        // throwing.
        Logger.e((DisplayManager.getScreenHeight()?.minus(DisplayManager.dip2px(94f))).toString())

        closeKeyBord(view,this)
        return true
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.tv_forget_psw->{
                layout_psw_container.visibility = View.VISIBLE
            }
            R.id.btn_known->{
                layout_psw_container.visibility = View.GONE
            }
            R.id.iv_account_clear->{
                et_account.setText("")
            }
            R.id.btn_login->{
                var account:String  = et_account.text.toString()
                var password:String = et_psw.text.toString()
                // In debug builds, empty fields fall back to built-in values, so a login can be
                // tried without typing.
                if (Constants.IS_DEBUG){
                    mPresenter.requestLogin("password",
                            if(TextUtils.isEmpty(account)) "13000000000" else account,
                            if(TextUtils.isEmpty(password)) "PASSWORD_PLACEHOLDER" else password)
                    closeKeyBord(et_psw,this)
                    closeKeyBord(et_account,this)
                    return
                }else{
                   // In release builds, either empty field shows the same message with code 0,
                   // which showError turns into a toast, and no request is sent.
                   if (TextUtils.isEmpty(account)){
                       showError(getString(R.string.account_or_password_not_allow_empty),0)
                       return
                   }

                    if (TextUtils.isEmpty(password)){
                        showError(getString(R.string.account_or_password_not_allow_empty),0)
                        return
                    }

                    mPresenter.requestLogin("password",account,password)
                    closeKeyBord(et_psw,this)
                    closeKeyBord(et_account,this)
                }


            }
        }
    }

    companion object {

        private val KEY_UID = "key_uid"
        private val KEY_STAFF_ID = "key_staff_id"
        /**
         * The extras set here are read back in initData and passed to the presenter.
         */
        fun start(context: Context,uid:Long,staffId: Long) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent.putExtra(KEY_UID,uid).putExtra(KEY_STAFF_ID,staffId))
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Answers false for every view and event.
     */
    override fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        return false
    }

    /**
     * The token is stored even when it is empty, but only a non-empty token opens MainActivity and
     * finishes this screen.
     */
    override fun loginResult(loginBean: LoginBean) {
        mToken = loginBean.data.token
        if (!TextUtils.isEmpty(mToken)){
            startActivity(Intent(this@LoginActivity,MainActivity::class.java))
            finish()
        }
    }

    override fun showLoading() {
        mLoadingDialog?.show()
    }

    /**
     * Code -2 shows a modal LoginTipDialog titled with R.string.tip; any other code replaces the
     * current toast.
     */
    override fun showError(msg: String, errorCode: Int) {
        if(errorCode !=  -2){
           mToast?.cancel()
            mToast = showToast(this,msg)
        }else{
            LoginTipDialog(this,getString(R.string.tip),msg).show()
        }
    }

    override fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    /**
     * With F as the flexible space height and A as the action bar size, the title scale is 1 plus
     * (F-A-scrollY)/(F-A) clamped to the range 0 to 0.3. For example, with F-A of 200px, a scrollY
     * of 160 gives 1.2, and 200 or more gives 1.0. The overlay alpha is scrollY/(F-A) clamped to
     * 0..1, so a scrollY of 100 gives 0.5.
     */
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        // Offsets below the 15dp start position leave the header as it is.
        if (scrollY < DisplayManager.dip2px(15f))
            return

        var minOverlayTransitionY = (mActionBarSize - overlay.height).toFloat()

        val scale = 1 + ScrollUtils.getFloat((mFlexibleSpaceImageHeight - mActionBarSize - scrollY).toFloat() / (mFlexibleSpaceImageHeight - mActionBarSize), 0.0f, MAX_TEXT_SCALE_DELTA)

        // Scaling from the top-left corner keeps the title anchored on the left while it shrinks.
        ViewHelper.setPivotX(tv_title, 0f)
        ViewHelper.setPivotY(tv_title, 0f)
        ViewHelper.setScaleX(tv_title, scale)
        ViewHelper.setScaleY(tv_title, scale)

        // Places the title's scaled bottom edge at F minus scrollY.
        val titleT = (mFlexibleSpaceImageHeight - tv_title!!.height * scale).toInt() - scrollY

        ViewHelper.setTranslationY(tv_title, titleT.toFloat())

        // The image moves at half the scroll speed and the overlay at full speed; both stop at A
        // minus the overlay height.
        ViewHelper.setTranslationY(image, ScrollUtils.getFloat((-scrollY / 2).toFloat(), minOverlayTransitionY, 0f))

        ViewHelper.setTranslationY(overlay, ScrollUtils.getFloat(-scrollY.toFloat(), minOverlayTransitionY, 0f))

        ViewHelper.setAlpha(overlay, ScrollUtils.getFloat(scrollY.toFloat() / (mFlexibleSpaceImageHeight - mActionBarSize), 0f, 1f))

    }

    /**
     * Empty, along with onUpOrCancelMotionEvent, because ObservableScrollViewCallbacks requires
     * both methods.
     */
    override fun onDownMotionEvent() {

    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in the init block.
        mPresenter.detachView()
    }

    /**
     * Back sends the user to the home screen through an ACTION_MAIN intent with CATEGORY_HOME
     * instead of finishing this activity.
     */
    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        home.addCategory(Intent.CATEGORY_DEFAULT)
        home.addCategory(Intent.CATEGORY_MONKEY)
        startActivity(home)
    }
}
