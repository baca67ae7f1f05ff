/*
 * Shows a list of items of type T in a popup with cancel and OK buttons, and reports the chosen
 * index and item to a listener. Instances can only be made through the nested Builder, whose
 * setters write straight into the window's fields. build() then runs init(), which inflates the
 * layout, creates the PopupWindow from the stored size and hands the data to CustomSelectorView.
 * The selector's callback keeps mSelectIndex and mSelectObject current, and onClick passes them
 * out when OK is pressed. Instance methods that touch mPopupWindow or customSelectorView need
 * init() to have run first.
 */
package styd.saas.staff.view

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import styd.saas.staff.R

/**
 * The constructor is private, so a Builder is the only way to get an instance.
 */
class SelectorPopupWindow<T> private constructor(val context: Context) : View.OnClickListener {
    private var mData: ArrayList<T> = ArrayList()
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Index reported on OK; it starts as the default index from setData and is replaced whenever
     * the selector reports a selection.
     */
    private var mSelectIndex = 0
    private var mSelectObject: T? = null
    private var mIsOutsideTouchable = false

    private lateinit var mPopupWindow: PopupWindow

    private lateinit var customSelectorView: CustomSelectorView<T>
    private lateinit var tvCancel: TextView
    private lateinit var tvOK: TextView

    private fun init() {
        // The layout is inflated with a null parent, so the popup's size comes from mWidth and
        // mHeight rather than from the layout's root params.
        val view = LayoutInflater.from(context).inflate(R.layout.view_custom_selector, null)
        tvCancel = view.findViewById(R.id.cancel_tv)
        tvOK = view.findViewById(R.id.ok_tv)
        customSelectorView = view.findViewById(R.id.customSelectorView)

        // mWidth and mHeight are read only here, and both stay 0 when the Builder's setWidth or
        // setHeight was not called.
        mPopupWindow = PopupWindow(view, mWidth, mHeight)
        tvCancel.setOnClickListener(this)
        tvOK.setOnClickListener(this)
        customSelectorView.setOnSelectListener(object : CustomSelectorView.Companion.OnSelectListener {
            override fun onSelect(index: Int, item: Any?) {
                mSelectIndex = index
                // Unchecked cast: the selector reports Any?, and the value is stored as T without
                // a runtime check of its type.
                mSelectObject = item as T
            }
        })
        mPopupWindow.isOutsideTouchable = mIsOutsideTouchable
        // This runs after the listener is attached, and mSelectObject is then read back so OK has
        // an item even if the user never changes the selection; for example, three items with
        // defaultIndex 1 report index 1 and the selector's object at that index.
        customSelectorView.setData(mData, mSelectIndex)
        mSelectObject = customSelectorView.getSelectObject()
    }

    /**
     * Null until a listener is set, and onClick then does nothing for either button.
     */
    private var mOnBtnClickListener: OnClickListener<T>? = null

    /**
     * 点击事件监听
     */
    fun setOnClickListener(listener: OnClickListener<T>) {
        mOnBtnClickListener = listener
    }

    companion object {

        interface OnClickListener<T> {
            fun onBtnOKClick(popupWindow: SelectorPopupWindow<T>, index: Int, item: T?)

            fun onBtnCancelClick(popupWindow: SelectorPopupWindow<T>)
        }

        class Builder<T>(context: Context) {
            /**
             * The builder holds a single window instance, so every setter and build() act on the
             * same object.
             */
            private val mSelectorPopupWindow: SelectorPopupWindow<T> = SelectorPopupWindow(context)

            /**
             * 点击事件监听
             */
            fun setOnClickListener(listener: OnClickListener<T>): Builder<T> {
                mSelectorPopupWindow.mOnBtnClickListener = listener
                return this
            }

            /**
             * 点击外围是否影藏
             */
            fun setIsOutsideTouchable(enable: Boolean): Builder<T> {
                mSelectorPopupWindow.mIsOutsideTouchable = enable
                return this
            }

            /**
             * 设置宽度
             */
            fun setWidth(width: Int): Builder<T> {
                mSelectorPopupWindow.mWidth = width
                return this
            }

            /**
             * 设置高度
             */
            fun setHeight(height: Int): Builder<T> {
                mSelectorPopupWindow.mHeight = height
                return this
            }

            /**
             * 设置数据
             * @param data
             * @param defaultIndex
             */
            fun setData(data: ArrayList<T>, defaultIndex: Int): Builder<T> {
                // Appends rather than replaces, so calling setData twice on one Builder puts both
                // lists into the selector.
                mSelectorPopupWindow.mData.addAll(data)
                mSelectorPopupWindow.mSelectIndex = defaultIndex
                return this
            }

            fun build():SelectorPopupWindow<T> {
                // Each call runs init() again, inflating a new view and PopupWindow. The show
                // methods below call build() themselves, so calling build() before one of them
                // initialises twice.
                mSelectorPopupWindow.init()
                return mSelectorPopupWindow
            }

            /**
             * 显示在指定控件下面
             * @param anchor
             */
            fun showAsDropDown(anchor: View):SelectorPopupWindow<T> {
                build()
                mSelectorPopupWindow.showAsDropDown(anchor)
                return mSelectorPopupWindow
            }

            /**
             * 显示在指定控件下面
             * @param anchor
             * @param xoff
             * @param yoff
             */
            fun showAsDropDown(anchor: View, xoff: Int, yoff: Int):SelectorPopupWindow<T> {
                build()
                mSelectorPopupWindow.showAsDropDown(anchor, xoff, yoff)
                return mSelectorPopupWindow
            }

            /**
             * 显示在指定控件下面
             * @param anchor
             * @param xoff
             * @param yoff
             * @param gravity
             */
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int):SelectorPopupWindow<T> {
                build()
                mSelectorPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
                return mSelectorPopupWindow
            }

            /**
             * 显示在父控件的指定位置
             * @param parent
             * @param gravity
             * @param x
             * @param y
             */
            fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int):SelectorPopupWindow<T> {
                build()
                mSelectorPopupWindow.showAtLocation(parent, gravity, x, y)
                return mSelectorPopupWindow
            }
        }
    }

    fun setIsOutsideTouchable(enable: Boolean) {
        mIsOutsideTouchable = enable
        // mPopupWindow is lateinit, so calling this before build() throws.
        mPopupWindow.isOutsideTouchable = mIsOutsideTouchable
    }

    fun setWidth(width: Int) {
        // Only the field changes; the PopupWindow's size was fixed when init() ran.
        mWidth = width
    }

    fun setHeight(height: Int) {
        mHeight = height
    }

    fun setData(data:ArrayList<T>,defaultIndex:Int) {
        // Clears first, unlike the Builder's setData, then re-reads the selected object the same
        // way init() does.
        mData.clear()
        mData.addAll(data)
        mSelectIndex = defaultIndex
        customSelectorView.setData(mData, mSelectIndex)
        mSelectObject = customSelectorView.getSelectObject()
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    /**
     * 显示在指定控件下面
     * @param anchor
     */
    fun showAsDropDown(anchor: View) {
        mPopupWindow.showAsDropDown(anchor)
    }

    /**
     * 显示在指定控件下面
     * @param anchor
     * @param xoff
     * @param yoff
     */
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff)
    }

    /**
     * 显示在指定控件下面
     * @param anchor
     * @param xoff
     * @param yoff
     * @param gravity
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    /**
     * 显示在父控件的指定位置
     * @param parent
     * @param gravity
     * @param x
     * @param y
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        mPopupWindow.showAtLocation(parent, gravity, x, y)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel_tv -> mOnBtnClickListener?.onBtnCancelClick(this)
            // Passes the latest index and item from the selector callback or setData. The popup
            // stays open unless the listener calls dismiss() on the window it receives.
            R.id.ok_tv -> mOnBtnClickListener?.onBtnOKClick(this, mSelectIndex, mSelectObject)
        }
    }
}
