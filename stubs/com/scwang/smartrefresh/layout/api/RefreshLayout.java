// Project stand-in for SmartRefreshLayout's RefreshLayout interface
// (com.scwang.smartrefresh.layout.api), written from the app's calls; the real library is not
// available in this build.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** What the screens call on a pull-to-refresh container; every setter returns the layout. */
public interface RefreshLayout {

    /**
     * Only a ClassicsHeader is accepted here; the library's method takes any RefreshHeader.
     */
    RefreshLayout setRefreshHeader(ClassicsHeader header);

    RefreshLayout setRefreshFooter(BallPulseFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** True stops pull-up load-more until the next refresh. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    /** Ends a running refresh; does nothing when none is running. */
    RefreshLayout finishRefresh();

    /** Ends a running refresh; the header stays in view for delayMs before it slides away. */
    RefreshLayout finishRefresh(int delayMs);

    /** Ends a running load-more; does nothing when none is running. */
    RefreshLayout finishLoadMore();
}
