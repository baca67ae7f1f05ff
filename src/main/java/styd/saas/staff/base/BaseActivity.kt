/*
 * A base screen for the staff app that fixes portrait orientation, tints or clears the status bar,
 * and drives a fixed startup sequence through subclass hooks: layoutId, initData, initView, start.
 * The retry listener on mStatusView calls start() again, so start() acts as both the first load
 * and the reload. A tap that ends outside a focused EditText, without moving more than 10 pixels,
 * hides the soft keyboard and clears focus. mLoadingDialog is created in onCreate and dismissed on
 * back press.
 */
package styd.saas.staff.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import anet.channel.util.Utils

import com.classic.common.MultipleStatusView
import com.umeng.message.PushAgent

import styd.saas.staff.R
import styd.saas.staff.view.LoadingDialog

import kotlin.math.abs

abstract class  BaseActivity :AppCompatActivity(){

    /**
     * Where the current gesture went down; read on ACTION_UP to tell a tap from a drag.
     */
    private var mDownX: Float = 0f
    private var mDownY: Float = 0f
    protected var mLoadingDialog: LoadingDialog? = null
    protected var mStatusView: MultipleStatusView? = null
    protected var useThemestatusBarColor = true//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected var useStatusBarColor = true

    /**
     * setTopColor runs before super.onCreate, so it reads useThemestatusBarColor as set by field
     * initializers. mStatusView must be assigned by initView or start for initListener to attach
     * the retry listener. mLoadingDialog is still null during the first start() call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTopColor()
        requestedOrientation  = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
        initListener()
        mLoadingDialog = LoadingDialog(this@BaseActivity)
        PushAgent.getInstance(Utils.context).onAppStart()
    }

    /**
     * Below KitKat the window is left unchanged.
     */
    private fun setTopColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option

            if (useThemestatusBarColor){//有预设背景色
                window.statusBarColor = resources.getColor(R.color.colorPrimary)
            }else{//没有预设背景色
                window.statusBarColor = Color.TRANSPARENT
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        
    }

    private fun initListener(){
        mStatusView?.setOnClickListener(mRetryClickListener)
    }

    abstract fun layoutId():Int
    abstract fun initView()
    open fun start(){}
    open fun initData() {}

    /**
     * Field initialized at construction; subclasses may override it to replace the default reload.
     */
    open val mRetryClickListener: View.OnClickListener = View.OnClickListener {
        start()
    }

    protected fun openKeyBord(editText: EditText,mContext: Context){
        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    protected fun closeKeyBord(editText: EditText,mContext: Context){
        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Uses whichever view holds focus; if none does, the window token passed is null.
     */
    protected fun closeKeyBord(){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * DOWN records the position and then dispatches through the window below; UP is handled here
     * and returns through super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when(it.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = it.x
                    mDownY = it.y
                }
                MotionEvent.ACTION_UP -> {
                    var isMoved = false
                    // Down at (100,100) and up at (105,112) gives dy=12 > 10, so it counts as a
                    // drag and the keyboard stays open.
                    if (abs(it.x - mDownX) > 10 || abs(it.y - mDownY) > 10) {
                        isMoved = true
                    }
                    if (!isMoved) {
                        if (isShouldHideInput(currentFocus, it)) {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                            currentFocus?.clearFocus()
                        }
                    }
                    return super.dispatchTouchEvent(ev)
                }
            }
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        }else {
            onTouchEvent(ev)
        }
    }

    /**
     * Only a focused EditText can trigger hiding; any other view, or none, returns false. The
     * bounds come from getLocationOnScreen plus the view's width and height.
     */
    protected open fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if ((v != null) && (v is EditText)) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x >= left && event.x <= right
                    && event.y >= top && event.y <= bottom)
        }
        return false
    }

    protected fun getActionBarSize(): Int {
        val tv = TypedValue()
        val actionbarSizeTypedArray = obtainStyledAttributes(tv.data,
                intArrayOf(R.attr.actionBarSize))//获取actionbar高度
        // Falls back to -1 when the attribute yields no dimension; the array is recycled once the
        // value is read.
        val h = actionbarSizeTypedArray.getDimensionPixelSize(0, -1)
        actionbarSizeTypedArray.recycle()
        return h
    }

    /**
     * The dialog is dismissed after the default back handling runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        mLoadingDialog?.dismiss()
    }
}
