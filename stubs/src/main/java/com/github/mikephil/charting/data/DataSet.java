// Stand-in for MPAndroidChart's DataSet (chart data, not served): entries, label, colours and value text colour.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet<E extends Entry> {
    private final List<E> entries;
    private final String label;
    /**
     * Starts as black here; MPAndroidChart's data sets start with one light blue colour.
     */
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(0xFF000000));
    private int valueTextColor = 0xFF000000;
    private boolean highlightEnabled = true;

    public DataSet(List<E> entries, String label) { this.entries = entries; this.label = label; }

    public List<E> getEntries() { return entries; }

    public String getLabel() { return label; }

    public int getColor() { return colors.get(0); }

    public void setColor(int c) { colors = new ArrayList<>(Collections.singletonList(c)); }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> c) { colors = c; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextColor(int c) { valueTextColor = c; }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean on) { highlightEnabled = on; }
}
