// Stand-in for SmartRefreshLayout's ClassicsFooter (pull-to-refresh library 1.0.x, not served): a plain footer View.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

public class ClassicsFooter extends View {
    public ClassicsFooter(Context c) { super(c); }
}
