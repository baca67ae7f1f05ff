// Stand-in for SmartRefreshLayout's RefreshLayout (pull-to-refresh library 1.0.x, not served): what listeners get to end a refresh or load.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}
