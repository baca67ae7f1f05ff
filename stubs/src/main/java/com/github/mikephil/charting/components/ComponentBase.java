// Stand-in for MPAndroidChart's ComponentBase (chart renderer, not served): a chart part that can be switched on or off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean on) { enabled = on; }
}
