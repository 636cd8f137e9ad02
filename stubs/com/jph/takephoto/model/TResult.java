/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/** Result handed to {@code TakeResultListener}: one image (never null, its paths may be). */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image != null ? image : new TImage(null, null);
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
