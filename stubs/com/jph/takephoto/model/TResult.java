/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/** Result handed to {@code TakeResultListener}: the picked image, or null on failure. */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    /**
     * Keeps one image; the library's TResult also holds the list of all picked images.
     */
    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
