package com.mirefen.utils;

import android.view.View;

/**
 * Ids for views created in code.
 */
public final class IdiUtils {

    private IdiUtils() {
    }

    /**
     * Returns a new view id on each call; it never clashes with an aapt-generated resource id.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
