/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.compress;

/**
 * How a picked image is compressed: the JPEG written for {@code TImage.getCompressPath()} is kept
 * at or under {@link #getMaxSize()} bytes.
 */
public class CompressConfig {
    private final int maxSize;

    private CompressConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Largest size in bytes of the compressed file. */
    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        /**
         * Stays 0 when unset; the real default is 100 KB.
         */
        private int maxSize;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(maxSize);
        }
    }
}
