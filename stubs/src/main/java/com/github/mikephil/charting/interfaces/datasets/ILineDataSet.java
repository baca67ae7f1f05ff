// Stand-in for MPAndroidChart's ILineDataSet (chart data, not served): the type line data sets are listed by.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
