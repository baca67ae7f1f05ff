// Stand-in for the Jeek calendar widget's ScheduleRecyclerView (calendar view module, not served): the schedule list, a plain RecyclerView.
package com.jeek.calendar.widget.calendar.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScheduleRecyclerView extends RecyclerView {
    public ScheduleRecyclerView(Context c) { super(c); }

    public ScheduleRecyclerView(Context c, AttributeSet a) { super(c, a); }
}
