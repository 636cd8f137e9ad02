// Project stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smartrefresh.layout.header),
// written from the app's calls; the real library is not available in this build.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text shown above the list while it is pulled down (下拉刷新, 释放立即刷新, 正在刷新,
 * 刷新完成). SmartRefreshLayout adds it as a child and sets its text.
 */
public class ClassicsHeader extends TextView {

    /**
     * Text only here; the library's header also shows icons.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setText("下拉刷新");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
