package com.mirefen.oa.okhttp.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Reads the version of the installed app.
 */
public final class LocalVersion {

    private LocalVersion() {
    }

    /**
     * Returns the versionName of this package, or "" if it cannot be read.
     */
    public static String getLocalVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            // 获取失败时返回空串
            return "";
        }
    }
}
