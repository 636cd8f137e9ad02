// Project stand-in for SmartRefreshLayout's OnLoadMoreListener
// (com.scwang.smartrefresh.layout.listener), written from the app's calls; the real library is
// not available in this build.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls up at the end of the list and lets go past the threshold. */
public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
