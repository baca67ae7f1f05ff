// Stand-in for SmartRefreshLayout's SmartRefreshLayout (pull-to-refresh library 1.0.x, not served): a drag down at the top refreshes, a drag up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Refresh or load-more fires only when a finger lifts after a drag of more than 60 dp with the
 * first child at its top or end. Unlike the library, nothing follows the finger, and the header
 * and footer are never shown.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing, loading, atTop, atEnd;
    private float downY;
    ClassicsHeader header;
    ClassicsFooter footer;

    public SmartRefreshLayout(Context c) { this(c, null); }

    public SmartRefreshLayout(Context c, AttributeSet a) { super(c, a); }

    public void setOnRefreshListener(OnRefreshListener l) { refreshListener = l; }

    public void setOnLoadmoreListener(OnLoadmoreListener l) { loadmoreListener = l; }

    public void setRefreshHeader(ClassicsHeader h) { header = h; }

    public void setRefreshFooter(ClassicsFooter f) { footer = f; }

    @Override public void finishRefresh() { refreshing = false; }

    @Override public void finishLoadmore() { loading = false; }

    @Override public boolean isRefreshing() { return refreshing; }

    @Override public boolean isLoading() { return loading; }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getChildCount() > 0 ? getChildAt(0) : this;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            atTop = !content.canScrollVertically(-1);
            atEnd = !content.canScrollVertically(1);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loading) {
            float dy = e.getY() - downY, threshold = 60 * getResources().getDisplayMetrics().density;
            if (dy > threshold && atTop && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh(this);
            } else if (-dy > threshold && atEnd && loadmoreListener != null) {
                loading = true;
                loadmoreListener.onLoadmore(this);
            }
        }
        return super.dispatchTouchEvent(e) || e.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
