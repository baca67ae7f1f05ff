// Stand-in for MPAndroidChart's Chart (chart renderer, not served): a plain View holding the data and settings given to it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private MarkerView marker;
    private final ComponentBase description = new ComponentBase();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    String noDataText;

    public Chart(Context c, AttributeSet a) { super(c, a); }

    public T getData() { return data; }

    public void setData(T d) { data = d; invalidate(); }

    public MarkerView getMarker() { return marker; }

    public void setMarker(MarkerView m) { marker = m; }

    public ComponentBase getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public boolean isTouchEnabled() { return touchEnabled; }

    public void setTouchEnabled(boolean on) { touchEnabled = on; }

    public void setNoDataText(String s) { noDataText = s; }

    /**
     * Only redraws at once here; MPAndroidChart animates the drawing along x and y over the given
     * milliseconds.
     */
    public void animateXY(int xMillis, int yMillis) { invalidate(); }
}
