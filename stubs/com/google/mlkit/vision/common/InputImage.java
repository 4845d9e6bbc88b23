// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), which needs ML Kit's start-up
// provider, not run here: an image for the stand-in barcode scanner (see
// com.google.mlkit.vision.barcode.BarcodeScanning).
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    /** Frames are read as they come: the rotation is not applied. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getWidth() {
        return mediaImage.getWidth();
    }

    public int getHeight() {
        return mediaImage.getHeight();
    }
}
