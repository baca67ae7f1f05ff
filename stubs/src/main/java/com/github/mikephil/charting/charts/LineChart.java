// Stand-in for MPAndroidChart's LineChart (chart renderer, not served): holds line data, axes and scale settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    boolean scaleX = true, scaleY = true;

    public LineChart(Context c) { this(c, null); }

    public LineChart(Context c, AttributeSet a) { super(c, a); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /**
     * These flags are only stored; nothing here zooms on touch, unlike MPAndroidChart's pinch
     * scaling.
     */
    public void setScaleEnabled(boolean on) { scaleX = scaleY = on; }

    public void setScaleXEnabled(boolean on) { scaleX = on; }

    public void setScaleYEnabled(boolean on) { scaleY = on; }
}
