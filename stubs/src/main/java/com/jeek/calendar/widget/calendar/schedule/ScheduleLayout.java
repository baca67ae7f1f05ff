// Stand-in for the Jeek calendar widget's ScheduleLayout (calendar view module, not served): stacks its XML children, keeps the selected date (0-based month) and a month/week state.
package com.jeek.calendar.widget.calendar.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import java.util.Calendar;

/**
 * No calendar is drawn here: children stack vertically, and the selected date and month/week state
 * are only fields.
 */
public class ScheduleLayout extends LinearLayout {
    private OnCalendarClickListener listener;
    private int year, month, day;
    boolean monthState = true;

    public ScheduleLayout(Context c) { this(c, null); }

    public ScheduleLayout(Context c, AttributeSet a) {
        super(c, a);
        setOrientation(VERTICAL);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener l) { listener = l; }

    public int getCurrentSelectYear() { return year; }

    public int getCurrentSelectMonth() { return month; }

    public void initData(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        if (listener != null) listener.onClickDate(y, m, d);
    }

    public void setTodayToView() {
        Calendar now = Calendar.getInstance();
        initData(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    public void changeShowState() { monthState = !monthState; }
}
