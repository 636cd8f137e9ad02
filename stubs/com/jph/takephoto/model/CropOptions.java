/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/** Crop wanted for a pick: the image's centred square is cut and scaled to outputX x outputY pixels. */
public class CropOptions {
    private final int outputX;
    private final int outputY;

    private CropOptions(int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private int outputX;
        private int outputY;

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        /** Accepted for the caller's sake; this stand-in always crops in-process. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions(outputX, outputY);
        }
    }
}
