/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/** Takes a photo with the camera or picks one from the gallery, and hands back a compressed JPEG. */
public interface TakePhoto {

    /** Restores a pending pick saved by {@link #onSaveInstanceState}; null does nothing. */
    void onCreate(Bundle savedInstanceState);

    /** Saves a pending pick (capture Uri, crop options) so it survives re-creation. */
    void onSaveInstanceState(Bundle outState);

    /** Must receive the activity's results; ignores request codes it did not start. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Sets the size limit of the compressed JPEG. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    /** Starts the camera, which writes the photo to {@code outPutUri} (a file:// Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Starts the gallery to pick one image. */
    void onPickFromGallery();

    /** Like {@link #onPickFromCapture}, then crops as {@code options} says. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Like {@link #onPickFromGallery}, then crops as {@code options} says. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Receives the outcome of a pick. */
    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
