/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/**
 * Crop wanted for a pick: the image is centre-cropped to the aspect ratio of outputX:outputY and
 * scaled to outputX x outputY pixels. A size of 0 or less keeps the cropped size.
 */
public class CropOptions {
    private final int outputX;
    private final int outputY;
    private final boolean withOwnCrop;

    private CropOptions(int outputX, int outputY, boolean withOwnCrop) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.withOwnCrop = withOwnCrop;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    /** Kept for the caller's sake; this stand-in always crops in-process. */
    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public static class Builder {
        private int outputX;
        private int outputY;
        private boolean withOwnCrop;

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return new CropOptions(outputX, outputY, withOwnCrop);
        }
    }
}
