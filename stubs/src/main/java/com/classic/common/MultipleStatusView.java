// Stand-in for MultipleStatusView (status layout library, not served): shows its XML children as content, or one word for loading/empty.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Loading and empty each show a TextView with one word here; the library inflates a layout for
 * each state instead.
 */
public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0, STATUS_LOADING = 1, STATUS_EMPTY = 2;
    private static final String[] WORDS = {null, "Loading", "Empty"};
    private final View[] statusViews = new View[3];
    private int status = STATUS_CONTENT;

    public MultipleStatusView(Context c) { this(c, null); }

    public MultipleStatusView(Context c, AttributeSet a) { super(c, a); }

    public int getViewStatus() { return status; }

    public final void showContent() { show(STATUS_CONTENT); }

    public final void showLoading() { show(STATUS_LOADING); }

    public final void showEmpty() { show(STATUS_EMPTY); }

    private void show(int s) {
        status = s;
        if (s != STATUS_CONTENT && statusViews[s] == null) {
            TextView t = new TextView(getContext());
            t.setText(WORDS[s]);
            t.setGravity(Gravity.CENTER);
            addView(statusViews[s] = t, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int own = java.util.Arrays.asList(statusViews).indexOf(v);
            v.setVisibility((own < 0 ? s == STATUS_CONTENT : own == s) ? VISIBLE : GONE);
        }
    }
}
