// Stand-in for MPAndroidChart's YAxis (chart renderer, not served): holds a y axis' settings.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxisLabelPosition getPosition() { return position; }

    public void setPosition(YAxisLabelPosition p) { position = p; }
}
