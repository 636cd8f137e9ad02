/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/** One picked image: the compressed JPEG written for the app. */
public class TImage {
    /**
     * Holds only the compressed path; the library's TImage also keeps the original path.
     */
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    /** Absolute path of the compressed JPEG (in the activity's cache dir). */
    public String getCompressPath() {
        return compressPath;
    }
}
