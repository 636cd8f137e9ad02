/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions for TakePhoto picks. A capture needs the camera and storage permissions, a
 * gallery pick the storage (or, on API 33+, media images) permission. Only permissions that the
 * app's manifest declares are asked for: an undeclared one cannot be granted, and without it the
 * system does not require it either.
 */
public final class PermissionManager {
    private static final String TAG = "TakePhoto.Permission";
    /** Fits FragmentActivity's 16-bit limit on request codes. */
    private static final int REQUEST_PERMISSIONS = 0x3A03;
    private static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    public enum TPermissionType {
        /** Everything needed is granted; the call goes ahead. */
        GRANTED,
        /** The user refused (camera and storage, or an interrupted request). */
        DENIED,
        /** Permissions were requested; the call waits for onRequestPermissionsResult. */
        WAIT,
        /** The call needs no permission, or the result was not for TakePhoto. */
        NOT_NEED,
        ONLY_CAMERA_DENIED,
        ONLY_STORAGE_DENIED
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
        boolean gallery = name.startsWith("onPickFromGallery");
        if (!capture && !gallery) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> needed = new ArrayList<>();
        if (capture) {
            needed.add(Manifest.permission.CAMERA);
        }
        needed.addAll(storagePermissions());

        Set<String> declared = declaredPermissions(activity);
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (declared != null && !declared.contains(permission)) {
                continue;
            }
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
     * if all were granted, otherwise one of the denied types.
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return TPermissionType.NOT_NEED;
        }
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            // An interrupted request arrives with empty arrays.
            return TPermissionType.DENIED;
        }
        boolean cameraDenied = false;
        boolean storageDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (i < permissions.length && Manifest.permission.CAMERA.equals(permissions[i])) {
                cameraDenied = true;
            } else {
                storageDenied = true;
            }
        }
        if (!cameraDenied && !storageDenied) {
            return TPermissionType.GRANTED;
        }
        if (cameraDenied && storageDenied) {
            return TPermissionType.DENIED;
        }
        return cameraDenied ? TPermissionType.ONLY_CAMERA_DENIED : TPermissionType.ONLY_STORAGE_DENIED;
    }

    /**
     * Acts on a mapped permission result: replays the held-back call when granted, reports a
     * failure to {@code listener} when denied, and does nothing for WAIT or NOT_NEED.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type,
                                               InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (type == null) {
            return;
        }
        switch (type) {
            case GRANTED:
                if (invokeParam == null || invokeParam.getMethod() == null) {
                    return;
                }
                try {
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Log.e(TAG, "replay failed", cause);
                    fail(listener, "操作失败：" + cause.getMessage());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e(TAG, "replay failed", e);
                    fail(listener, "操作失败：" + e.getMessage());
                }
                break;
            case DENIED:
                fail(listener, "没有权限，请允许相机和存储权限");
                break;
            case ONLY_CAMERA_DENIED:
                fail(listener, "没有相机权限");
                break;
            case ONLY_STORAGE_DENIED:
                fail(listener, "没有存储权限");
                break;
            default:
                break;
        }
    }

    private static void fail(TakePhoto.TakeResultListener listener, String msg) {
        if (listener != null) {
            listener.takeFail(TResult.of(null), msg);
        }
    }

    private static List<String> storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return Arrays.asList(READ_MEDIA_IMAGES);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The manifest's uses-permission names, or null if they cannot be read. */
    private static Set<String> declaredPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info == null || info.requestedPermissions == null) {
                return new HashSet<>();
            }
            return new HashSet<>(Arrays.asList(info.requestedPermissions));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "cannot read declared permissions", e);
            return null;
        }
    }
}
