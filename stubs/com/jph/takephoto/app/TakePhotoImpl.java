/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera capture or gallery pick for one activity. The camera writes to the caller's file:// Uri
 * (handed to the camera through a FileProvider, authority {@code <package>.fileprovider}, on API
 * 24+); the gallery is asked for one {@code image/*}. The picked image is decoded, optionally
 * centre-cropped and scaled, compressed to a JPEG no larger than the {@link CompressConfig}'s
 * size, written to {@code <cacheDir>/takephoto/}, and reported through
 * {@link TakeResultListener#takeSuccess}. The processing runs synchronously inside
 * {@link #onActivityResult}.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final String TAG = "TakePhotoImpl";

    // Request codes fit FragmentActivity's 16-bit limit.
    private static final int REQUEST_CAPTURE = 0x3A01;
    private static final int REQUEST_GALLERY = 0x3A02;

    private static final String STATE_CAPTURE_URI = "com.jph.takephoto.state.captureUri";
    private static final String STATE_HAS_CROP = "com.jph.takephoto.state.hasCrop";
    private static final String STATE_CROP_X = "com.jph.takephoto.state.cropX";
    private static final String STATE_CROP_Y = "com.jph.takephoto.state.cropY";
    private static final String STATE_CROP_OWN = "com.jph.takephoto.state.cropOwn";

    /** Decoded images keep a long side of at least this when sub-sampled. */
    private static final int DECODE_LONG_SIDE = 1600;
    /** Lowest JPEG quality tried before the image is scaled down instead. */
    private static final int MIN_QUALITY = 40;
    private static final int MAX_SHRINK_ROUNDS = 12;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;

    /** The caller's Uri the camera writes to, while a capture is pending. */
    private Uri captureUri;
    /** Crop of the pending pick, or null. */
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String uri = savedInstanceState.getString(STATE_CAPTURE_URI);
        if (uri != null) {
            captureUri = Uri.parse(uri);
        }
        if (savedInstanceState.getBoolean(STATE_HAS_CROP, false)) {
            cropOptions = new CropOptions.Builder()
                    .setOutputX(savedInstanceState.getInt(STATE_CROP_X))
                    .setOutputY(savedInstanceState.getInt(STATE_CROP_Y))
                    .setWithOwnCrop(savedInstanceState.getBoolean(STATE_CROP_OWN))
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        if (captureUri != null) {
            outState.putString(STATE_CAPTURE_URI, captureUri.toString());
        }
        outState.putBoolean(STATE_HAS_CROP, cropOptions != null);
        if (cropOptions != null) {
            outState.putInt(STATE_CROP_X, cropOptions.getOutputX());
            outState.putInt(STATE_CROP_Y, cropOptions.getOutputY());
            outState.putBoolean(STATE_CROP_OWN, cropOptions.isWithOwnCrop());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Compression runs synchronously inside onActivityResult, so there is no progress dialog to
        // show and showCompressDialog is not used.
        this.compressConfig = config;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        startCapture(outPutUri, null);
    }

    @Override
    public void onPickFromGallery() {
        startGallery(null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        startCapture(outPutUri, options);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        // The crop is done in-process and the result written to the cache dir, so the output Uri
        // is not needed.
        startGallery(options);
    }

    // ---------------------------------------------------------------------------------------
    // Starting the camera or gallery

    private void startCapture(Uri outPutUri, CropOptions options) {
        if (outPutUri == null) {
            fail(null, "拍照保存地址为空");
            return;
        }
        Uri cameraUri = outPutUri;
        if (ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme()) && outPutUri.getPath() != null) {
            File file = new File(outPutUri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w(TAG, "cannot create " + parent);
            }
            // A stale file from an earlier shot must not pass for this one.
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "cannot delete old " + file);
            }
            if (Build.VERSION.SDK_INT >= 24) {
                cameraUri = providerUri(file, outPutUri);
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (ContentResolver.SCHEME_CONTENT.equals(cameraUri.getScheme())) {
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cameraUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        captureUri = outPutUri;
        cropOptions = options;
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            clearPending();
            fail(null, "没有可用的相机应用");
        } catch (RuntimeException e) {
            // e.g. FileUriExposedException when no FileProvider could be used.
            Log.e(TAG, "cannot start camera", e);
            clearPending();
            fail(null, "无法打开相机：" + e.getMessage());
        }
    }

    /** The FileProvider Uri of {@code file}, or {@code fallback} if the provider is not set up. */
    private Uri providerUri(File file, Uri fallback) {
        String authority = activity.getPackageName() + ".fileprovider";
        try {
            return FileProvider.getUriForFile(activity, authority, file);
        } catch (RuntimeException e) {
            Log.w(TAG, "FileProvider " + authority + " unusable for " + file + "; passing the file Uri", e);
            return fallback;
        }
    }

    private void startGallery(CropOptions options) {
        captureUri = null;
        cropOptions = options;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_GALLERY);
            return;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no ACTION_PICK handler, trying ACTION_GET_CONTENT");
        }
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        getContent.setType("image/*");
        try {
            activity.startActivityForResult(getContent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            clearPending();
            fail(null, "没有可用的相册应用");
        }
    }

    private void clearPending() {
        captureUri = null;
        cropOptions = null;
    }

    // ---------------------------------------------------------------------------------------
    // Results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        Uri capture = captureUri;
        CropOptions crop = cropOptions;
        clearPending();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        String originalPath = null;
        if (requestCode == REQUEST_CAPTURE && capture != null) {
            originalPath = ContentResolver.SCHEME_FILE.equals(capture.getScheme()) ? capture.getPath() : capture.toString();
        }
        if (resultCode != Activity.RESULT_OK) {
            fail(originalPath, "操作失败 (resultCode " + resultCode + ")");
            return;
        }

        String compressPath;
        try {
            Loaded loaded = requestCode == REQUEST_CAPTURE ? loadCapture(capture, data) : loadGallery(data);
            originalPath = loaded.originalPath;
            Bitmap bitmap = loaded.bitmap;
            if (crop != null) {
                bitmap = centreCrop(bitmap, crop.getOutputX(), crop.getOutputY());
            }
            compressPath = compressToCache(bitmap);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "image processing failed", e);
            fail(originalPath, "图片处理失败：" + e.getMessage());
            return;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "image too large", e);
            fail(originalPath, "图片太大，内存不足");
            return;
        }
        listener.takeSuccess(TResult.of(new TImage(originalPath, compressPath)));
    }

    private void fail(String originalPath, String msg) {
        listener.takeFail(TResult.of(new TImage(originalPath, null)), msg);
    }

    private static final class Loaded {
        final Bitmap bitmap;
        final String originalPath;

        Loaded(Bitmap bitmap, String originalPath) {
            this.bitmap = bitmap;
            this.originalPath = originalPath;
        }
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * The camera's photo: the file it was asked to write; failing that a Uri in the result, or the
     * thumbnail Bitmap some cameras return in the "data" extra.
     */
    private Loaded loadCapture(Uri capture, Intent data) throws IOException {
        if (capture != null && ContentResolver.SCHEME_FILE.equals(capture.getScheme()) && capture.getPath() != null) {
            final File file = new File(capture.getPath());
            if (file.isFile() && file.length() > 0) {
                Bitmap bitmap = decode(() -> new FileInputStream(file));
                return new Loaded(rotate(bitmap, exifRotation(() -> new FileInputStream(file))), file.getAbsolutePath());
            }
        } else if (capture != null) {
            final Uri uri = capture;
            Bitmap bitmap = decode(() -> openUri(uri));
            return new Loaded(rotate(bitmap, exifRotation(() -> openUri(uri))), uri.toString());
        }
        if (data != null && data.getData() != null) {
            return loadUri(data.getData());
        }
        if (data != null) {
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (thumbnail instanceof Bitmap) {
                return new Loaded((Bitmap) thumbnail, capture != null ? capture.getPath() : null);
            }
        }
        throw new FileNotFoundException("相机没有保存照片" + (capture != null ? "：" + capture : ""));
    }

    private Loaded loadGallery(Intent data) throws IOException {
        if (data == null || data.getData() == null) {
            throw new FileNotFoundException("没有选择图片");
        }
        return loadUri(data.getData());
    }

    private Loaded loadUri(final Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            final File file = new File(uri.getPath());
            Bitmap bitmap = decode(() -> new FileInputStream(file));
            return new Loaded(rotate(bitmap, exifRotation(() -> new FileInputStream(file))), file.getAbsolutePath());
        }
        Bitmap bitmap = decode(() -> openUri(uri));
        return new Loaded(rotate(bitmap, exifRotation(() -> openUri(uri))), uri.toString());
    }

    private InputStream openUri(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("无法读取 " + uri);
        }
        return in;
    }

    // ---------------------------------------------------------------------------------------
    // Image processing

    /** Decodes with a power-of-two sub-sample that keeps the long side at least DECODE_LONG_SIDE. */
    private Bitmap decode(Source source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (longSide > 0 && longSide / (sample * 2) >= DECODE_LONG_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = source.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("不是可识别的图片");
        }
        return bitmap;
    }

    /** Clockwise rotation from the image's EXIF orientation; 0 if unknown. */
    private static int exifRotation(Source source) {
        if (Build.VERSION.SDK_INT < 24) {
            return 0;
        }
        try (InputStream in = source.open()) {
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Cuts the largest centred region with the aspect ratio outputX:outputY (a square when they
     * are equal or unset) and scales it to outputX x outputY when both are positive.
     */
    private static Bitmap centreCrop(Bitmap source, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth;
        int cropHeight;
        if (outputX > 0 && outputY > 0) {
            if ((long) width * outputY > (long) height * outputX) {
                cropHeight = height;
                cropWidth = Math.max(1, (int) ((long) height * outputX / outputY));
            } else {
                cropWidth = width;
                cropHeight = Math.max(1, (int) ((long) width * outputY / outputX));
            }
        } else {
            cropWidth = cropHeight = Math.min(width, height);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap result = cropped;
        if (outputX > 0 && outputY > 0 && (cropWidth != outputX || cropHeight != outputY)) {
            result = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            if (cropped != source && cropped != result) {
                cropped.recycle();
            }
        }
        if (source != result && source != cropped) {
            source.recycle();
        }
        return result;
    }

    /**
     * Writes {@code bitmap} as a JPEG under the configured size: quality goes down from 90 to
     * MIN_QUALITY, then the image is scaled down and the qualities tried again.
     */
    private String compressToCache(Bitmap bitmap) throws IOException {
        int maxSize = compressConfig != null ? compressConfig.getMaxSize() : 0;
        Bitmap current = flattenAlpha(bitmap);
        byte[] bytes = null;
        shrinking:
        for (int round = 0; round < MAX_SHRINK_ROUNDS; round++) {
            for (int quality = 90; quality >= MIN_QUALITY; quality -= 10) {
                bytes = toJpeg(current, quality);
                if (maxSize <= 0 || bytes.length <= maxSize) {
                    break shrinking;
                }
            }
            double factor = Math.sqrt((double) maxSize / bytes.length) * 0.9;
            factor = Math.max(0.5, Math.min(0.9, factor));
            int width = (int) Math.round(current.getWidth() * factor);
            int height = (int) Math.round(current.getHeight() * factor);
            if (width < 16 || height < 16) {
                Log.w(TAG, "cannot get under " + maxSize + " bytes; keeping " + bytes.length);
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current, width, height, true);
            if (current != bitmap && current != smaller) {
                current.recycle();
            }
            current = smaller;
        }

        File dir = new File(activity.getCacheDir(), "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        File out = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(bytes);
        }
        return out.getAbsolutePath();
    }

    /** JPEG has no alpha: draw a translucent image over white so clear areas do not turn black. */
    private static Bitmap flattenAlpha(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }
        Bitmap flat = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flat);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return flat;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("JPEG 压缩失败");
        }
        return out.toByteArray();
    }
}
