/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.app;

/**
 * The app only reads {@code TakePhotoActivity.class.getName()} as a log tag, so this stand-in is a
 * plain holder class rather than an Activity.
 */
public final class TakePhotoActivity {
    private TakePhotoActivity() {
    }
}
