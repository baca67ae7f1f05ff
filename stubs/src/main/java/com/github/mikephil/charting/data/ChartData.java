// Stand-in for MPAndroidChart's ChartData (chart data, not served): the data sets of a chart and their value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;
import java.util.List;

public class ChartData<T> {
    private final List<T> dataSets;
    private PercentFormatter formatter;

    public ChartData(List<T> dataSets) { this.dataSets = dataSets; }

    public List<T> getDataSets() { return dataSets; }

    public void setValueFormatter(PercentFormatter f) { formatter = f; }
}
