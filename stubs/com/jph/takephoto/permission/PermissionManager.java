/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for TakePhoto picks. A capture needs the camera and storage permissions, a
 * gallery pick the storage permission: READ_MEDIA_IMAGES on API 33+, READ_EXTERNAL_STORAGE below,
 * and below API 30 a capture also the write permission for the shot's file, as the app's manifest
 * declares them.
 */
public final class PermissionManager {
    /** Fits FragmentActivity's 16-bit limit on request codes. */
    private static final int REQUEST_PERMISSIONS = 0x3A03;

    /**
     * This stub has no ONLY_CAMERA_DENIED or ONLY_STORAGE_DENIED, which the library's enum has.
     */
    public enum TPermissionType {
        /** Everything needed is granted; the call goes ahead. */
        GRANTED,
        /** The user refused a permission, or the request was interrupted. */
        DENIED,
        /** Permissions were requested; the call waits for onRequestPermissionsResult. */
        WAIT,
        /** The call needs no permission, or the result was not for TakePhoto. */
        NOT_NEED
    }

    private PermissionManager() {
    }

    /**
     * Checks the permissions {@code method} needs. If some are missing they are requested from the
     * activity and WAIT is returned; otherwise GRANTED, or NOT_NEED for calls that need none.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        boolean capture = name.startsWith("onPickFromCapture");
        // Only capture and gallery picks are checked here; the library also checks onPickMultiple
        // and onPickFromDocuments, which get NOT_NEED in this stub.
        if (!capture && !name.startsWith("onPickFromGallery")) {
            return TPermissionType.NOT_NEED;
        }
        List<String> needed = new ArrayList<>();
        if (capture) {
            needed.add(Manifest.permission.CAMERA);
        }
        needed.add(Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
        if (capture && Build.VERSION.SDK_INT < 30) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);//拍照保存到外部存储的temp目录
        }

        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return TPermissionType.WAIT;
    }

    /**
     * Maps the activity's permission result: NOT_NEED if the request was not TakePhoto's, GRANTED
     * if all were granted, otherwise DENIED (an interrupted request arrives with empty arrays).
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * Acts on a mapped permission result: replays the held-back call when granted, reports a
     * failure to {@code listener} when denied, and does nothing for WAIT or NOT_NEED.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type,
                                               InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (ReflectiveOperationException e) {
                listener.takeFail(TResult.of(null), "操作失败：" + e);
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(TResult.of(null), "没有权限，请允许相机和存储权限");
        }
    }
}
