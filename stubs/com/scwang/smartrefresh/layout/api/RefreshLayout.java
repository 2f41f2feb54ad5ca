/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.x, not served
 * here): the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    boolean autoRefresh();
}
