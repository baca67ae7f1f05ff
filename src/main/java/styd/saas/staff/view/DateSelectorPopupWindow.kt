/*
 * Shows a popup where the user picks a date, a time of day or both, and reports the pick through a
 * listener. The Builder writes settings into one private instance. build() must run before any
 * show call, because init inflates the layout, creates the PopupWindow and loads the pickers from
 * mDate. Picker callbacks only update the year, month, day, hour and minute fields; when OK is
 * tapped, onClick writes them into the shared mCalendar and passes both the Date and a string
 * formatted with mOutDateFormat to the listener. Neither button dismisses the popup itself.
 */
package styd.saas.staff.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.TimePicker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import styd.saas.staff.R

/**
 * 日期选择popupWindow
 **/
class DateSelectorPopupWindow private constructor(val context: Context) : View.OnClickListener,
        DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    companion object {
        /**
         * DATE shows only the date picker, TIME only the time picker and DATETIME both;
         * refreshDateView switches visibility on this value.
         */
        enum class Type {
            DATE, TIME, DATETIME
        }

        /**
         * Callbacks for the two buttons; the implementer closes the popup by calling dismiss().
         */
        interface OnClickListener {
            fun onBtnCancelClick(popupWindow: DateSelectorPopupWindow)
            fun onBtnOKClick(popupWindow: DateSelectorPopupWindow, date: Date, dateStr: String)
        }

        class Builder(context: Context) {

            /**
             * The Builder creates one instance up front and each setter writes that instance's
             * private fields directly, so every build() returns the same object.
             */
            private var mDateSelectorPopupWindow: DateSelectorPopupWindow = DateSelectorPopupWindow(context)

            fun setOnClickListener(listener: OnClickListener): Builder {
                mDateSelectorPopupWindow.mOnBtnClickListener = listener
                return this
            }

            fun setIsOutsideTouchable(enable: Boolean): Builder {
                mDateSelectorPopupWindow.mIsOutsideTouchable = enable
                return this
            }

            fun setWidth(width: Int): Builder {
                mDateSelectorPopupWindow.mWidth = width
                return this
            }

            fun setHeight(height: Int): Builder {
                mDateSelectorPopupWindow.mHeight = height
                return this
            }

            /**
             * Parses dateStr with inDateFormat, and a ParseException falls back to the current
             * time. The input pattern also becomes the output pattern only if none was set, so an
             * explicit setOutDateFormat wins whichever order the two calls are made in.
             */
            fun setDate(type: Type, dateStr: String?, inDateFormat: String): Builder {
                mDateSelectorPopupWindow.mType = type
                if (mDateSelectorPopupWindow.mOutDateFormat == null) {
                    mDateSelectorPopupWindow.mOutDateFormat = SimpleDateFormat(inDateFormat, Locale.CHINA)
                }
                mDateSelectorPopupWindow.mDate = try {
                    SimpleDateFormat(inDateFormat, Locale.CHINA).parse(dateStr)
                } catch (e: ParseException) {
                    Date()
                }
                return this
            }

            /**
             * Leaves mOutDateFormat untouched, so without setOutDateFormat the OK string uses
             * DEFAULT_FORMAT, which has no time part even for TIME.
             */
            fun setDate(type: Type, date: Date): Builder {
                mDateSelectorPopupWindow.mType = type
                mDateSelectorPopupWindow.mDate = date
                return this
            }

            fun setOutDateFormat(outDateFormat: String): Builder {
                mDateSelectorPopupWindow.mOutDateFormat = SimpleDateFormat(outDateFormat, Locale.CHINA)
                return this
            }

            /**
             * Must run before showing. Each call runs init again, inflating a fresh view and
             * PopupWindow.
             */
            fun build(): DateSelectorPopupWindow {
                mDateSelectorPopupWindow.init()
                return mDateSelectorPopupWindow
            }

            /**
             * Builds and shows in one step, so the caller needs no separate build() call.
             */
            fun showAsDropDown(anchor: View): DateSelectorPopupWindow {
                build()
                mDateSelectorPopupWindow.showAsDropDown(anchor)
                return mDateSelectorPopupWindow
            }

            fun showAsDropDown(anchor: View, xoff: Int, yoff: Int): DateSelectorPopupWindow {
                build()
                mDateSelectorPopupWindow.showAsDropDown(anchor, xoff, yoff)
                return mDateSelectorPopupWindow
            }

            @RequiresApi(Build.VERSION_CODES.KITKAT)
            fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int): DateSelectorPopupWindow {
                build()
                mDateSelectorPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
                return mDateSelectorPopupWindow
            }

            fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): DateSelectorPopupWindow {
                build()
                mDateSelectorPopupWindow.showAtLocation(parent, gravity, x, y)
                return mDateSelectorPopupWindow
            }
        }
    }

    private val DEFAULT_FORMAT = "yyyy-MM-dd"

    /**
     * Created in init; dismiss, the show calls and setIsOutsideTouchable all touch it, so build()
     * must have run first.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var tvCancel: TextView
    private lateinit var tvOK: TextView
    private var mOnBtnClickListener: OnClickListener? = null
    /**
     * Null means no format has been chosen yet; onClick fills in DEFAULT_FORMAT when OK is tapped.
     */
    private var mOutDateFormat: SimpleDateFormat? = null
    private lateinit var datePicker: DatePicker
    private lateinit var timePicker: TimePicker
    /**
     * The value the pickers are loaded from. Only setDate replaces it; picker changes never write
     * back to it.
     */
    private var mDate: Date = Date()
    /**
     * Working copies of the picked fields. mMonth is 0-based as in Calendar, so March is stored as
     * 2.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    /**
     * Shared state: refreshDateView loads mDate into it, and onClick overwrites its fields with
     * the picked values.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    private var mType: Type = Type.DATETIME


    private var mIsOutsideTouchable: Boolean = false
    /**
     * Read only by init when the PopupWindow is created; changing these later does not resize a
     * popup that is already built.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    /**
     * Captures mWidth, mHeight and mIsOutsideTouchable as they stand at build time. The pickers
     * must be found before refreshDateView reads their visibility.
     */
    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_custom_date_selector, null)
        tvCancel = view.findViewById(R.id.cancel_tv)
        tvOK = view.findViewById(R.id.ok_tv)
        datePicker = view.findViewById(R.id.datePicker)
        timePicker = view.findViewById(R.id.timePicker)
        mPopupWindow = PopupWindow(view, mWidth, mHeight)

        tvCancel.setOnClickListener(this)
        tvOK.setOnClickListener(this)

        mPopupWindow.isOutsideTouchable = mIsOutsideTouchable

        refreshDateView()

    }

    /**
     * Uses the same parse and fallback rules as Builder.setDate, then reloads the pickers at once,
     * so build() must have run first.
     */
    fun setDate(type: Type, dateStr: String, inDateFormat: String) {
        mType = type
        if (mOutDateFormat == null) {
            mOutDateFormat = SimpleDateFormat(inDateFormat, Locale.CHINA)
        }
        mDate = try {
            SimpleDateFormat(inDateFormat, Locale.CHINA).parse(dateStr)
        } catch (e: ParseException) {
            Date()
        }

        refreshDateView()
    }

    fun setDate(type: Type, date: Date) {
        mType = type
        mDate = date
        refreshDateView()
    }

    fun setOutDateFormat(outDateFormat: String) {
        mOutDateFormat = SimpleDateFormat(outDateFormat, Locale.CHINA)
    }

    /**
     * Visibility is set first because the later steps only load and style the pickers that are
     * left visible.
     */
    private fun refreshDateView() {
        mCalendar.time = mDate

        when (mType) {
            Type.DATE -> {
                datePicker.visibility = View.VISIBLE
                timePicker.visibility = View.GONE
            }
            Type.TIME -> {
                datePicker.visibility = View.GONE
                timePicker.visibility = View.VISIBLE
            }
            else -> {
                datePicker.visibility = View.VISIBLE
                timePicker.visibility = View.VISIBLE
            }
        }

        // The date fields are always loaded from mCalendar, so a time-only pick keeps the given
        // day. Hour and minute of a hidden time picker keep their earlier values (0 if never set),
        // and onClick still combines all five.
        mYear = mCalendar.get(Calendar.YEAR)
        mMonth = mCalendar.get(Calendar.MONTH)//月份是从0开始的
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH)
        if (datePicker.visibility == View.VISIBLE) {
            changeDatePickerAttribute()

            // Passing this as the listener makes later spinner changes update mYear, mMonth and
            // mDay.
            datePicker.init(mYear, mMonth, mDay, this)
        }

        if (timePicker.visibility == View.VISIBLE) {
            changeTimePickerAttribute()

            // Forces 24-hour display, so the hour value runs from 0 to 23, the same range as
            // HOUR_OF_DAY.
            timePicker.setIs24HourView(true)

            mHour = mCalendar.get(Calendar.HOUR_OF_DAY)
            mMinute = mCalendar.get(Calendar.MINUTE)

            // The hour and minute setters exist from API 23; older devices use currentHour and
            // currentMinute instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.hour = mHour
                timePicker.minute = mMinute
            } else {
                timePicker.currentHour = mHour
                timePicker.currentMinute = mMinute
            }

            timePicker.setOnTimeChangedListener(this)
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        mOnBtnClickListener = listener
    }

    /**
     * Also pushes the flag to the existing PopupWindow, which setWidth and setHeight do not do.
     */
    fun setIsOutsideTouchable(enable: Boolean) {
        mIsOutsideTouchable = enable
        mPopupWindow.isOutsideTouchable = mIsOutsideTouchable
    }

    fun setWidth(width: Int) {
        mWidth = width
    }

    fun setHeight(height: Int) {
        mHeight = height
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    fun showAsDropDown(anchor: View) {
        mPopupWindow.showAsDropDown(anchor)
    }

    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        mPopupWindow.showAtLocation(parent, gravity, x, y)
    }

    /**
     * Only stores the values; mDate stays unchanged until setDate is called.
     */
    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        mYear = year
        mMonth = monthOfYear //此处的月份已经比实际月份小1
        mDay = dayOfMonth
    }

    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        mHour = hourOfDay
        mMinute = minute
    }

    /**
     * Both buttons share this listener, so the views are told apart by id.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.cancel_tv -> {
                    mOnBtnClickListener?.onBtnCancelClick(this)
                }
                R.id.ok_tv -> {

                    if (mOutDateFormat == null) {
                        mOutDateFormat = SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA)
                    }
                    // This five-argument set leaves seconds and milliseconds as loaded from mDate,
                    // so the returned Date keeps them. Example: month 2, day 5, hour 14 and minute
                    // 30 yield the 5th of March at 14:30.
                    mCalendar.set(mYear, mMonth, mDay, mHour, mMinute)

                    // The not-null assertion holds because the branch above has filled in the
                    // format.
                    mOnBtnClickListener?.onBtnOKClick(this, mCalendar.time, mOutDateFormat!!.format(mCalendar.time))

                }
                else -> {}
            }
        }
    }

    /**
     * 设置年、月、日选择器的分割线颜色和布局参数
     */
    private fun changeDatePickerAttribute() {
        // The year, month and day spinners are found by the platform's internal id names from
        // system resources. This relies on the inflated picker containing NumberPickers with those
        // ids.
        val systemResources = Resources.getSystem()
        val yearId = systemResources.getIdentifier("year", "id", "android")
        val monthId = systemResources.getIdentifier("month", "id", "android")
        val dayId = systemResources.getIdentifier("day", "id", "android")
        val yearPicker = datePicker.findViewById<NumberPicker>(yearId)
        val monthPicker = datePicker.findViewById<NumberPicker>(monthId)
        val dayPicker = datePicker.findViewById<NumberPicker>(dayId)

        val divideColor = ContextCompat.getColor(context, R.color.colorPrimary)

        changeNumberPickerDividerColor(yearPicker, divideColor)
        changeNumberPickerDividerColor(monthPicker, divideColor)
        changeNumberPickerDividerColor(dayPicker, divideColor)

        // One LayoutParams object is shared by all three spinners, giving each the same fixed
        // width and equal left and right margins.
        val params = LinearLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.datetime_item_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = context.resources.getDimensionPixelSize(R.dimen.datetime_item_margin)
        params.setMargins(margin, 0, margin, 0)

        yearPicker.layoutParams = params
        monthPicker.layoutParams = params
        dayPicker.layoutParams = params

    }

    /**
     * 设置时、分选择器的分割线颜色和布局参数
     */
    private fun changeTimePickerAttribute() {
        // Uses the same id lookup and styling as the date picker, applied to the hour and minute
        // spinners.
        val systemResources = Resources.getSystem()
        val hourId = systemResources.getIdentifier("hour", "id", "android")
        val minuteId = systemResources.getIdentifier("minute", "id", "android")
        val hourPicker = timePicker.findViewById<NumberPicker>(hourId)
        val minutePicker = timePicker.findViewById<NumberPicker>(minuteId)

        val divideColor = ContextCompat.getColor(context, R.color.colorPrimary)

        changeNumberPickerDividerColor(hourPicker, divideColor)
        changeNumberPickerDividerColor(minutePicker, divideColor)

        val params = LinearLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.datetime_item_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = context.resources.getDimensionPixelSize(R.dimen.datetime_item_margin)
        params.setMargins(margin, 0, margin, 0)
        hourPicker.layoutParams = params
        minutePicker.layoutParams = params
    }

    /**
     * 修改NumberPicker分割线的颜色值
     */
    private fun changeNumberPickerDividerColor(numberPicker: NumberPicker, color: Int) {
        // Replaces the private mSelectionDivider drawable with a solid ColorDrawable through
        // reflection, then invalidates the picker so the new divider is drawn. If the field is
        // missing or cannot be set, the error is printed and the default divider stays.
        val count = numberPicker.childCount
        for (index in 0 until count) {
            try  {
                //通过反射修改mSelectionDivider成员变量(分割线)
                val selectionDivider = numberPicker.javaClass.getDeclaredField("mSelectionDivider")
                selectionDivider.isAccessible = true
                selectionDivider.set(numberPicker, ColorDrawable(color))
                numberPicker.invalidate()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            } catch (e : IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }
}
