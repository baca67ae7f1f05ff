// Stand-in for MPAndroidChart's PercentFormatter (chart renderer, not served): marks values to be shown as percentages.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
