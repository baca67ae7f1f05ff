// Stand-in for the Jeek calendar widget's OnCalendarClickListener (calendar view module, not served). Months are 0-based as in java.util.Calendar.
package com.jeek.calendar.widget.calendar;

public interface OnCalendarClickListener {
    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
