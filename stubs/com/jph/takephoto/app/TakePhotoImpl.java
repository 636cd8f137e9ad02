/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera capture or gallery pick for one activity. The camera writes to the caller's file:// Uri
 * (handed to the camera through a FileProvider, authority {@code <package>.fileprovider}, on API
 * 24+); the gallery is asked for one {@code image/*}. The picked image is decoded, optionally
 * square-cropped and scaled to outputX x outputY, compressed to a JPEG no larger than the
 * {@link CompressConfig}'s size, written to {@code <cacheDir>/takephoto/}, and reported through
 * {@link TakeResultListener#takeSuccess}. The processing runs synchronously inside
 * {@link #onActivityResult}.
 */
public class TakePhotoImpl implements TakePhoto {
    // Request codes fit FragmentActivity's 16-bit limit.
    private static final int REQUEST_CAPTURE = 0x3A01;
    private static final int REQUEST_GALLERY = 0x3A02;

    private static final String STATE_CAPTURE_URI = "com.jph.takephoto.state.captureUri";
    private static final String STATE_HAS_CROP = "com.jph.takephoto.state.hasCrop";
    private static final String STATE_CROP_X = "com.jph.takephoto.state.cropX";
    private static final String STATE_CROP_Y = "com.jph.takephoto.state.cropY";

    /** Decoded images keep a long side of at least this when sub-sampled. */
    private static final int DECODE_LONG_SIDE = 1600;
    /** Lowest JPEG quality tried before the image is halved instead. */
    private static final int MIN_QUALITY = 40;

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
        if (savedInstanceState.getBoolean(STATE_HAS_CROP)) {
            cropOptions = new CropOptions.Builder()
                    .setOutputX(savedInstanceState.getInt(STATE_CROP_X))
                    .setOutputY(savedInstanceState.getInt(STATE_CROP_Y))
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (captureUri != null) {
            outState.putString(STATE_CAPTURE_URI, captureUri.toString());
        }
        outState.putBoolean(STATE_HAS_CROP, cropOptions != null);
        if (cropOptions != null) {
            outState.putInt(STATE_CROP_X, cropOptions.getOutputX());
            outState.putInt(STATE_CROP_Y, cropOptions.getOutputY());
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
        Uri cameraUri = outPutUri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                        new File(outPutUri.getPath()));
            } catch (IllegalArgumentException e) {
                // The provider keeps the roots it resolved first (statically); when the file lies
                // outside them (as in the Robolectric tests, whose storage moves per test) the
                // file Uri is passed as is.
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE, outPutUri, options, "没有可用的相机应用");
    }

    private void startGallery(CropOptions options) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY, null, options, "没有可用的相册应用");
    }

    private void start(Intent intent, int requestCode, Uri capture, CropOptions options, String noApp) {
        captureUri = capture;
        cropOptions = options;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            captureUri = null;
            cropOptions = null;
            fail(noApp);
        }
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
        captureUri = null;
        cropOptions = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            fail("操作失败 (resultCode " + resultCode + ")");
            return;
        }
        String compressPath;
        try {
            Uri source = requestCode == REQUEST_CAPTURE ? capture : (data != null ? data.getData() : null);
            if (source == null) {
                throw new FileNotFoundException("没有选择图片");
            }
            Bitmap bitmap = decode(source);
            if (crop != null) {
                bitmap = squareCrop(bitmap, crop.getOutputX(), crop.getOutputY());
            }
            compressPath = compressToCache(bitmap);
        } catch (IOException e) {
            fail("图片处理失败：" + e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(new TImage(compressPath)));
    }

    private void fail(String msg) {
        listener.takeFail(TResult.of(null), msg);
    }

    // ---------------------------------------------------------------------------------------
    // Image processing

    /** Decodes with a power-of-two sub-sample that keeps the long side at least DECODE_LONG_SIDE. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= DECODE_LONG_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("不是可识别的图片");
        }
        return bitmap;
    }

    /** Cuts the largest centred square and scales it to outputX x outputY. */
    private static Bitmap squareCrop(Bitmap source, int outputX, int outputY) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, outputX, outputY, true);
    }

    /**
     * Writes {@code bitmap} as a JPEG under the configured size: the quality goes down from 90 to
     * MIN_QUALITY, then the image is halved until the JPEG fits.
     */
    private String compressToCache(Bitmap bitmap) throws IOException {
        int quality = 90;
        byte[] bytes = toJpeg(bitmap, quality);
        // compressConfig is read without a null check, so onEnableCompress must come before any
        // result. The real TakePhoto passes back the uncompressed image when no compression was
        // enabled.
        while (bytes.length > compressConfig.getMaxSize()) {
            if (quality > MIN_QUALITY) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            bytes = toJpeg(bitmap, quality);
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        File out = File.createTempFile("IMG_", ".jpg", dir);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(bytes);
        }
        return out.getAbsolutePath();
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
