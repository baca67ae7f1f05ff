// Stand-in for MPAndroidChart's MarkerView (chart renderer, not served): inflates the given layout into itself and sizes to it on refresh.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private Chart<?> chart;

    public MarkerView(Context c, int layoutResource) {
        super(c);
        LayoutInflater.from(c).inflate(layoutResource, this);
    }

    public Chart<?> getChartView() { return chart; }

    public void setChartView(Chart<?> c) { chart = c; }

    public MPPointF getOffset() { return new MPPointF(0f, 0f); }

    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
