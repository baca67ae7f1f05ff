// Stand-in for MPAndroidChart's LineDataSet (chart data, not served): line points and how the line is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * Starts at 1 here; MPAndroidChart's line data sets start at width 2.5.
     */
    private float lineWidth = 1f;
    private int highLightColor, fillColor;
    boolean drawFilled, drawCircles = true, drawCircleHole = true;

    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float w) { lineWidth = w; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int c) { highLightColor = c; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int c) { fillColor = c; }

    public void setDrawFilled(boolean on) { drawFilled = on; }

    public void setDrawCircles(boolean on) { drawCircles = on; }

    public void setDrawCircleHole(boolean on) { drawCircleHole = on; }
}
