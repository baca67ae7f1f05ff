// Stand-in for MPAndroidChart's PieChart (chart renderer, not served): holds pie data and its look settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private boolean usePercent, drawHole = true;
    private int transparentCircleAlpha;
    /**
     * The rotation starts at 0 here, while MPAndroidChart's pie starts at 270 degrees.
     */
    private float maxAngle = 360f, rotationAngle;
    boolean drawCenterText = true;
    /**
     * Both start at 0 here, which is transparent; MPAndroidChart's pie draws its hole and entry
     * labels white by default.
     */
    int holeColor, entryLabelColor;

    public PieChart(Context c) { this(c, null); }

    public PieChart(Context c, AttributeSet a) { super(c, a); }

    public boolean isUsePercentValues() { return usePercent; }

    public void setUsePercentValues(boolean on) { usePercent = on; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean on) { drawHole = on; }

    public int getTransparentCircleAlpha() { return transparentCircleAlpha; }

    public void setTransparentCircleAlpha(int a) { transparentCircleAlpha = a; }

    public float getMaxAngle() { return maxAngle; }

    public void setMaxAngle(float a) { maxAngle = a; }

    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float a) { rotationAngle = a; }

    public void setDrawCenterText(boolean on) { drawCenterText = on; }

    public void setHoleColor(int c) { holeColor = c; }

    public void setEntryLabelColor(int c) { entryLabelColor = c; }
}
