// Stand-in for ML Kit barcode scanning (see com.google.mlkit.vision.barcode.BarcodeScanning): one code found.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

/**
 * Holds only the box and raw text, unlike ML Kit's Barcode.
 */
public class Barcode {
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;

    private final Rect boundingBox;
    private final String rawValue;

    public Barcode(Rect boundingBox, String rawValue) {
        this.boundingBox = boundingBox;
        this.rawValue = rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }
}
