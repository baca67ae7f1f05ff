// Stand-in for MPAndroidChart's Highlight (chart renderer, not served): a touched point, passed to markers.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
