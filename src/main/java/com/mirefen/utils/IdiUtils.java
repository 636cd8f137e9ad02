package com.mirefen.utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for views created in code.
 */
public final class IdiUtils {

    /** 低于 API 17 时使用的计数器（与 View.generateViewId 的算法相同） */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private IdiUtils() {
    }

    /**
     * Returns a new view id on each call; it never clashes with an aapt-generated resource id.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        for (;;) {
            final int result = NEXT_ID.get();
            // aapt 生成的 id 高字节非零，保持在 0x00FFFFFF 以下
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (NEXT_ID.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
