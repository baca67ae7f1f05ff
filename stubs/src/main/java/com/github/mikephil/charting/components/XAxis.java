// Stand-in for MPAndroidChart's XAxis (chart renderer, not served): holds the x axis settings.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition p) { position = p; }

    public void setDrawGridLines(boolean on) { drawGridLines = on; }

    public void setDrawAxisLine(boolean on) { drawAxisLine = on; }

    public void setDrawLabels(boolean on) { drawLabels = on; }
}
