// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning), whose decoder is an Android-only
// native library that cannot load on the JVM: the scanner hands the frame's luma (Y) plane on to ZXing
// (com.google.zxing:core), which really decodes it, and answers each code found with its text and box.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes on the calling thread and returns an already finished Task, unlike ML Kit, and looks
 * only for the four formats mapped in getClient.
 */
public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((options.formats & Barcode.FORMAT_CODE_128) != 0) formats.add(BarcodeFormat.CODE_128);
        if ((options.formats & Barcode.FORMAT_EAN_13) != 0) formats.add(BarcodeFormat.EAN_13);
        if ((options.formats & Barcode.FORMAT_ITF) != 0) formats.add(BarcodeFormat.ITF);
        if ((options.formats & Barcode.FORMAT_QR_CODE) != 0) formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return image -> {
            List<Barcode> barcodes = new ArrayList<>();
            Image frame = image.getMediaImage();
            Image.Plane y = frame.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            byte[] luma = new byte[buffer.remaining()];
            buffer.get(luma);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, y.getRowStride(),
                    luma.length / y.getRowStride(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
                for (Result r : results) {
                    // The box only spans ZXing's result points, for a QR code its pattern centres,
                    // so it is smaller than ML Kit's.
                    float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
                    for (ResultPoint p : r.getResultPoints()) {
                        left = Math.min(left, p.getX());
                        top = Math.min(top, p.getY());
                        right = Math.max(right, p.getX());
                        bottom = Math.max(bottom, p.getY());
                    }
                    barcodes.add(new Barcode(new Rect((int) left, (int) top, (int) right, (int) bottom), r.getText()));
                }
            } catch (NotFoundException none) {
                // no code in this frame
            }
            return Tasks.forResult(barcodes);
        };
    }
}
