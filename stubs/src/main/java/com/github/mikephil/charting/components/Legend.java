// Stand-in for MPAndroidChart's Legend (chart renderer, not served): the legend settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public float mNeededHeight;
}
