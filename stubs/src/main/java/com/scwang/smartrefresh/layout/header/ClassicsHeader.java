// Stand-in for SmartRefreshLayout's ClassicsHeader (pull-to-refresh library 1.0.x, not served): a plain header View.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

public class ClassicsHeader extends View {
    public ClassicsHeader(Context c) { super(c); }
}
