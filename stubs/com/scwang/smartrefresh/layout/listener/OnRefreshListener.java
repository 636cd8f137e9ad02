// Project stand-in for SmartRefreshLayout's OnRefreshListener
// (com.scwang.smartrefresh.layout.listener), written from the app's calls; the real library is
// not available in this build.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls the list down from its top and lets go past the threshold. */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
