// Project stand-in for SmartRefreshLayout's SpinnerStyle (com.scwang.smartrefresh.layout.constant),
// written from the app's calls; the real library is not available in this build.
package com.scwang.smartrefresh.layout.constant;

/** How a footer shows while it is pulled into view; the app only uses Scale. */
public enum SpinnerStyle {
    Scale
}
