/*
 * A wheel-style picker that draws a band of mItemCount rows with the middle row tinted, the item
 * at mCurrentSelected at the centre and its neighbours stacked above and below. Text size and
 * alpha shrink along a parabola of each item's distance from the centre. Dragging accumulates
 * mMoveLen, and each time it passes one row height the selection steps (or, in cycle mode, the
 * list rotates) and one row height is taken off. On release, a Timer posts a message every 10 ms
 * to MyHandler, which walks mMoveLen back to zero by SPEED and then fires OnSelectListener. The
 * timer is cancelled on detach and recreated on the next release.
 */
package styd.saas.staff.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import styd.saas.staff.R
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/** iOS 风格的选择框
 *  @property mItemHeight 视图上元素的高度
 *  @property mPaint 画笔
 *  @property mData 数据源
 * */
class CustomSelectorView<T>(context: Context, attr: AttributeSet?): View(context, attr) {
    /**
     * A null attribute set makes every styled attribute fall back to the defaults in init before
     * the data is loaded.
     */
    constructor(context: Context, data: ArrayList<T>, defaultSelect: Int) : this(context, null) {
        setData(data, defaultSelect)
    }
    constructor(context: Context, data: ArrayList<T>) : this(context, data, 0)

    companion object {
        // Each message is one settle step on the looper of the thread that built the view; the
        // weak reference lets the view be collected while messages are pending. Example with SPEED
        // 2: mMoveLen 7 becomes 5, then 3, then 1, and since 1 < 2 it snaps to 0 and selection
        // fires.
        class MyHandler<T>(view: CustomSelectorView<T>) : Handler() {
            private val ref = WeakReference<CustomSelectorView<T>>(view)
            override fun handleMessage(msg: Message) {
                val view = ref.get()
                view?.run {
                    if (Math.abs(mMoveLen) < SPEED) {
                        mMoveLen = 0f
                        // Messages already queued before the cancel find mTask null, so the
                        // listener fires once per settle.
                        if (mTask != null) {
                            mTask?.cancel()
                            mTask = null
                            performSelect()
                        }
                    } else {
                        // 这里mMoveLen / Math.abs(mMoveLen)是为了保有mMoveLen的符号，以实现上滚或下滚
                        mMoveLen -= mMoveLen / Math.abs(mMoveLen) * SPEED
                    }
                    // 刷新重绘视图
                    invalidate()
                }
            }
        }

        // Runs on the Timer thread and only posts a message, so mMoveLen is changed on the
        // handler's thread.
        class MyTimerTask<T>(private val handler: MyHandler<T>) : TimerTask() {
            override fun run() {
                handler.sendMessage(handler.obtainMessage())
            }
        }


        // The item is typed Any? because this interface lives in the companion and cannot see T.
        interface OnSelectListener {
            fun onSelect(index: Int, item: Any?)
        }
    }

    // 滑行速度
    private val SPEED = 2
    private var mTask: MyTimerTask<T>? = null
    private lateinit var mUpdateHandler: MyHandler<T>
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mMaxTextSize = 0f
    private var mMinTextSize = 0f
    private var mMaxTextAlpha = 0f
    private var mMinTextAlpha = 0f
    private var mTextColor= 0
    private var mNormalBgColor = 0
    private var mSelectBgColor = 0
    private var mItemCount = 0
    private var mData = ArrayList<T>()
    private var mLastDownY = 0f
    /**
     * Pixel offset of the centre item from its resting place, positive when dragged down; each
     * move event brings it back within one row height.
     */
    private var mMoveLen = 0f
    private var mIsCycle=false
    private var mSelectListener: OnSelectListener? = null
    /**
     * Index in mData of the centre item; in cycle mode the list is rotated instead of changing
     * this.
     */
    private var mCurrentSelected=0
    /**
     * Zero until the first onMeasure.
     */
    private var mItemHeight = 0f
    private var timer: Timer? = null
    init {
        // 默认设置
        mMaxTextSize = 50f
        mMinTextSize = 25f
        mMaxTextAlpha = 255f
        mMinTextAlpha = 120f
        mTextColor = Color.parseColor("#FF2B2B2B")
        mNormalBgColor = Color.parseColor("#FFFFFFFF")
        mSelectBgColor = Color.parseColor("#FFEBF0F7")
        mItemCount = 5
        val array = context.obtainStyledAttributes(attr, R.styleable.CustomSelectorView)
        mMaxTextSize = array.getDimension(R.styleable.CustomSelectorView_maxTextSize, mMaxTextSize)
        // The minimum size is always two thirds of the maximum (50 gives about 33.3), so the 25f
        // default above never takes effect.
        mMinTextSize = mMaxTextSize * 2 / 3
        mTextColor = array.getColor(R.styleable.CustomSelectorView_mTextColor, mTextColor)
        mNormalBgColor = array.getColor(R.styleable.CustomSelectorView_normalBgColor, mNormalBgColor)
        mSelectBgColor = array.getColor(R.styleable.CustomSelectorView_selectBgColor, mSelectBgColor)
        mIsCycle = array.getBoolean(R.styleable.CustomSelectorView_isCycle, false)
        mItemCount = array.getInteger(R.styleable.CustomSelectorView_itemCount, mItemCount)
        // Keeps one row exactly in the middle: 4 becomes 5.
        if (mItemCount%2==0){
            mItemCount++
        }
        array.recycle()
        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = mMaxTextSize

        if (mIsCycle) {// 保证至少选中最中间的一个
            mCurrentSelected = mData.size / 2
        }

        timer = Timer()
        mTask=null
        mUpdateHandler= MyHandler(this)
    }

    /** 设置数据源，并按默认显示第defaultSelect个数据 */
    fun setData(data: ArrayList<T>, defaultSelect: Int) {
        mData.clear()
        // The data is copied into the view's own list, so rotations in cycle mode leave the
        // caller's list untouched.
        mData.addAll(data)
        mCurrentSelected = defaultSelect
        invalidate()
    }

    /** 设置默认显示位置 */
    fun setSelected(selected: Int) {
        mCurrentSelected = selected;
        invalidate()
    }

    /** 获取选中项的位置，无数据时为-1 */
    fun getSelectIndex(): Int {
        return if (mData.isEmpty()) (-1) else mCurrentSelected
    }

    /** 获取选中项 */
    fun getSelectObject(): T? {
        return if (getSelectIndex() < 0) null else mData[mCurrentSelected]
    }

    /** 设置选中监听器 */
    fun setOnSelectListener(listener: OnSelectListener) {
        mSelectListener = listener
    }

    /** 选中回调 */
    private fun performSelect() {
        mSelectListener?.onSelect(mCurrentSelected, mData[mCurrentSelected])
    }

    /** 根据测量高度计算每个条目的高度 */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: 500 px tall with 5 rows gives 100 px per row.
        mItemHeight = measuredHeight.toFloat() / mItemCount
    }

    /** 检查数据 */
    private fun checkData(): Boolean {
        return !mData.isEmpty()
    }

    /** 绘制分组背景和选项内容 */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            drawBackground(this)
            drawText(this)
        }
    }

    /** 绘制分组背景，重点在于选中的组要比其他组的颜色深一些 */
    private fun drawBackground(canvas: Canvas) {
        // mItemCount  一定要是单数
        val select = mItemCount / 2
        (0 until mItemCount).forEach {
            // With 5 rows, row 5 / 2 = 2 gets the selected colour.
            mPaint.color = if (it == select) mSelectBgColor else mNormalBgColor
            canvas.drawRect(0F, (it * mItemHeight), measuredWidth.toFloat(), ((it + 1) * mItemHeight), mPaint)
        }
    }

    /** 绘制项目内容，以及Y方向的放大/缩小的渐变效果 */
    private fun drawText(canvas: Canvas) {
        if (checkData()) {
            mPaint.color = mTextColor
            // 抛物线的零点取一个条目的高度
            val yP = measuredHeight.toFloat() / mItemCount
            // Proportion is 1 at rest and 0 one row away. With yP 100 and mMoveLen 50 it is 0.75,
            // so a 50 max size gives about 45.8 and alpha 120 + 135 × 0.75 = 221.
            val proportion= parabola(yP, mMoveLen)
            mPaint.textSize= mMinTextSize + (mMaxTextSize - mMinTextSize) * proportion
            mPaint.alpha = (mMinTextAlpha + (mMaxTextAlpha - mMinTextAlpha) * proportion).toInt()

            val x = (measuredWidth / 2.0).toFloat()
            val y = ((measuredHeight / 2.0) + mMoveLen).toFloat()
            val fontMetricsInt = mPaint.fontMetricsInt
            // Subtracting the midpoint of the font's top (negative) and bottom offsets centres the
            // glyphs vertically on y.
            val baseline = (y - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0)).toFloat()

            // 中间的字体单独绘制
            canvas.drawText(mData[mCurrentSelected].toString(), x, baseline, mPaint)

            // 绘制上方数据
            (1..mCurrentSelected).forEach {
                // Every item above the selection is drawn, including ones whose position falls
                // outside the view.
                drawOtherText(canvas, it, -1);
            }

            // 绘制下方数据
            (1 until mData.size - mCurrentSelected).forEach {
                drawOtherText(canvas, it, 1);
            }
        }
    }

    /** 绘制高亮项上方或下方的内容，type为-1时在上方，为1时在下方 */
    private fun drawOtherText(canvas: Canvas, position: Int, type: Int) {
        // Distance from centre is position rows plus the drag on that side. With 100 px rows and
        // mMoveLen -30, the first item below gets d = 70 (proportion 0.51), while the first item
        // above gets d = 130 and shrinks to the minimum.
        val d = position * mItemHeight + type * mMoveLen

        val yP = measuredHeight.toFloat() / mItemCount
        val proportion= parabola(yP, d)
        val textSize = mMinTextSize + (mMaxTextSize - mMinTextSize) * proportion
        mPaint.textSize = textSize

        mPaint.alpha = (mMinTextAlpha + (mMaxTextAlpha - mMinTextAlpha) * proportion).toInt()
        // 以控件高度的中间位置为基准，按距离计算Y坐标
        val y = ((measuredHeight / 2.0 + type * d)).toFloat()
        val fontMetricsInt = mPaint.fontMetricsInt
        val baseline = (y - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0)).toFloat()
        // The item index is mCurrentSelected minus position above the centre and plus position
        // below it.
        canvas.drawText(mData[mCurrentSelected + type * position].toString(), (measuredWidth / 2.0).toFloat(), baseline, mPaint)
    }

    /** 抛物线 y=1-(x/zero)^2，小于0时取0 */
    private fun parabola(zero: Float, x: Float): Float {
        val y = (1 - Math.pow((x / zero).toDouble(), 2.0)).toFloat()
        // Clamping at 0 stops sizes and alphas from dropping below their minimums beyond one row.
        return if (y < 0) 0f else y
    }

    /** 事件监听 */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (checkData()) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> doDown(event)
                MotionEvent.ACTION_MOVE -> doMove(event)
                MotionEvent.ACTION_UP -> doUp(event)
            }
            true
        } else {
            // With no data, touches fall back to the default View handling.
            super.onTouchEvent(event)
        }
    }

    /** 手指按下 */
    private fun doDown(event: MotionEvent) {
        // A new touch stops any running settle, so the finger takes over from the current offset.
        mTask?.cancel()
        mTask = null
        mLastDownY = event.getY()
    }

    /** 手指移动 */
    private fun doMove(event: MotionEvent) {
        // Each step adds only the change since the previous event.
        mMoveLen += (event.getY() - mLastDownY)
        // Only one row is stepped per move event. Example with 100 px rows: mMoveLen 130 steps the
        // index down and leaves 30, so the new centre item is drawn 30 px below the middle. At the
        // first item the index stays and the offset is still reduced.
        if (mMoveLen > mItemHeight) {// 往下滑超过离开距离
            if (mIsCycle) {// 往下滑，相当于从头部插入一个
                // Rotating the tail to the head shifts every item down one index, which matches
                // decrementing the selection with no end.
                moveTailToHead()
            } else if (mCurrentSelected > 0) {
                mCurrentSelected--
            }
            // mCurrentSelected不发生改变时表示已经滑到头了
            mMoveLen = mMoveLen - mItemHeight
        } else if (mMoveLen < -mItemHeight) {// 往上滑超过离开距离
            if (mIsCycle) {// 往上滑，相当于从尾部插入一个
                moveHeadToTail()
            } else if (mCurrentSelected < mData.size - 1) {
                mCurrentSelected++
            }
            // mCurrentSelected不发生改变时表示数据已经滑到头了
            mMoveLen = mMoveLen + mItemHeight
        }
        mLastDownY = event.getY()
        invalidate()
    }

    /** 头部移到尾部 */
    private fun moveHeadToTail() {
        val head = mData[0]
        mData.removeAt(0)
        mData.add(head)
    }

    /** 尾部插入头部 */
    private fun moveTailToHead() {
        val tail = mData[mData.size - 1]
        mData.removeAt(mData.size - 1)
        mData.add(0, tail)
    }

    /** 手指离开 */
    private fun doUp(event: MotionEvent) {
        // 抬起手后mCurrentSelected的位置由当前位置move到中间选中位置
        if (Math.abs(mMoveLen) < 0.0001) {
            // A near-zero offset counts as rest, so no animation runs and the listener is not
            // called.
            mMoveLen = 0f
            return
        }
        mTask?.cancel()
        mTask = null

        // A new task is needed for each release because a cancelled TimerTask cannot be scheduled
        // again.
        val task = MyTimerTask<T>(mUpdateHandler)
        mTask = task
        // Ticks start at once and repeat every 10 ms, giving a settle speed of 2px per 10 ms. A
        // timer stopped when the view left the screen is started again here.
        if (timer == null) timer = Timer()
        timer?.schedule(task, 0, 10)
    }

    /** The timer thread is stopped when the view leaves the screen. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A cancelled Timer cannot be reused, so the field is cleared for doUp to rebuild.
        timer?.cancel()
        timer = null
    }
}
