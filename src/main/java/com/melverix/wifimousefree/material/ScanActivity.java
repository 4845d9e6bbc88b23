/*
 * Scans barcodes with the back camera and forwards each accepted code to the connected computer,
 * followed by zero, one or two RTN key sends. onCreate wires up the screen and builds an ML Kit
 * scanner. The camera starts only once camera permission is held, either directly or through the
 * rationale dialog and the permission result. Each analysis frame goes through processImageProxy,
 * which picks the first code whose box centre lies in the middle region and passes it to
 * handleScanResult. That method drops quick repeats, vibrates, beeps, stores the code in the
 * history and calls sendToPC. Picking a code in the history sheet also calls sendToPC, and both
 * paths read the persisted enterCount.
 */
package com.melverix.wifimousefree.material;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.Image;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ScanHistoryManager;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ScanActivity extends BaseActivity {

    private static final String TAG = "WiFiMouseScan";
    private PreviewView previewView;
    private BarcodeScanner scanner;
    private sender senderImp;
    private int isystem;
    /**
     * Holds the last code acted on and when it was accepted, in epoch milliseconds;
     * handleScanResult uses both to ignore the same code seen again too soon.
     */
    private String lastCode = "";
    private long lastTime = 0;
    /**
     * A window in milliseconds: the same code read at t=0 and again at t=1400 is ignored, but at
     * t=1600 it is sent again; a different code is never held back.
     */
    private final long DEBOUNCE_DELAY = 1500;
    private Camera camera;
    private ImageView flashBtn;
    /**
     * Holds the torch state as last requested by toggleFlash; it starts off and is never read back
     * from the camera.
     */
    private boolean isFlashOn = false;
    private View scanLine;
    private ObjectAnimator animator;

    private TextView enterCountBtn;
    /**
     * Kept in the range 0..2 by the click handler and read by sendToPC for the number of RTN keys
     * sent after each code.
     */
    private int enterCount;
    private static final String KEY_ENTER_COUNT = "enter_key_count";
    private static final int PERMISSION_CODE = 1001;

    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // The computer system is read once here; sendToPC uses it to choose the send method, and
        // the sender is built with it.
        isystem = ((rmapplication) getApplication()).getComputerSystem();
        senderImp = new sender(this, isystem);

        previewView = findViewById(R.id.previewView);
        scanLine = findViewById(R.id.scanLine);
        flashBtn = findViewById(R.id.flashBtn);
        enterCountBtn = findViewById(R.id.enterCountBtn);

        // load saved count: 0=none, 1=single, 2=double
        enterCount = sharedData.getDefault(this).getInt(KEY_ENTER_COUNT, 1);
        // With nothing saved the default is 1, so on first use one RTN follows each sent code.
        updateEnterCount(enterCount);

        enterCountBtn.setOnClickListener(v -> {
            // Cycles 1 → 2 → 0 → 1, and the new value is saved at once so the choice outlives the
            // activity.
            enterCount = (enterCount + 1) % 3;
            sharedData.getDefault(this).saveInt(KEY_ENTER_COUNT, enterCount);
            updateEnterCount(enterCount);
            String msg;
            if (enterCount == 0) msg = getString(R.string.scan_enter_0);
            else if (enterCount == 1) msg = getString(R.string.scan_enter_1);
            else msg = getString(R.string.scan_enter_2);
            yaiToast.show(this, msg);
        });

        View historyBtn = findViewById(R.id.historyBtn);
        historyBtn.setOnClickListener(v -> showHistoryDialog());

        // Only ITF, EAN-13, Code 128 and QR codes are decoded; other barcode types are never
        // reported.
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_ITF,
                        Barcode.FORMAT_EAN_13,
                        Barcode.FORMAT_CODE_128,
                        Barcode.FORMAT_QR_CODE
                )
                .build();

        scanner = BarcodeScanning.getClient(options);
        // The scan line animation, the tone generator and the button handlers are set up whether
        // or not permission is already granted, so they exist while the rationale dialog is
        // showing.
        checkCameraPermission();
        startScanAnimation();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        flashBtn.setOnClickListener(v -> toggleFlash());

        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            finish();
        });

        SharedPreferences prefs = getSharedPreferences("guide", MODE_PRIVATE);
        // The flag is cleared right after the snackbar is shown, so the hint appears only on the
        // first visit, however it is dismissed.
        if (prefs.getBoolean("first_scan", true)) {
            Snackbar.make(previewView, getString(R.string.scan_first_snackbar), Snackbar.LENGTH_LONG)
                    .setAction("OK", v -> { /* nothing, just dismiss */ })
                    .show();
            prefs.edit().putBoolean("first_scan", false).apply();
        }
    }

    private void updateEnterCount(int count) {
        enterCountBtn.setText("↵x" + count);
        // Any count above zero is drawn in a highlight colour; a count of 0 is drawn in opaque
        // white.
        int color = count > 0 ? 0xFF81C784 : 0xFFFFFFFF;
        enterCountBtn.setTextColor(color);
    }

    private void showHistoryDialog() {
        List<String> history = ScanHistoryManager.getHistory(this);
        if (history.isEmpty()) {
            yaiToast.show(this, getString(R.string.no_history));
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_history, null);
        ListView listView = view.findViewById(R.id.historyListView);

        // The adapter shows the same list the click handler indexes, so a position maps straight
        // to its stored code.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_history, R.id.historyText, history);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            String code = history.get(position);
            // A picked history entry goes only through sendToPC, with no debounce, no vibration or
            // tone, and it is not saved to the history again.
            sendToPC(code);
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();
    }

    private void sendToPC(String code) {
        // On Windows, line breaks are turned into a backslash followed by n and sent with
        // send_string_text; other systems get the raw code through send_string_keys.
        if (isystem == Constants.SERVER_TYPE_WINDOWS) {
            String command = code.replace("\n", "\\n");
            senderImp.send_string_text(command);
        } else {
            senderImp.send_string_keys(code);
        }

        // The RTN keys go after the code itself: none for 0, one for 1 and two for 2.
        if (enterCount == 1) {
            senderImp.send_key("RTN");
        } else if (enterCount == 2) {
            senderImp.send_key("RTN");
            senderImp.send_key("RTN");
        }
    }

    private void startScanAnimation() {
        // The line moves 600 pixels down from its layout position over 2 seconds, then jumps back
        // and repeats until onDestroy cancels it.
        animator = ObjectAnimator.ofFloat(scanLine, "translationY", 0f, 600f);
        animator.setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    private void toggleFlash() {
        // Does nothing before the camera is bound or when it has no flash unit, so the button
        // press is silently ignored.
        if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
            isFlashOn = !isFlashOn;
            camera.getCameraControl().enableTorch(isFlashOn);
            flashBtn.setImageResource(isFlashOn ? R.drawable.flashlight_on_24dp : R.drawable.flashlight_off_24dp);
        }
    }

    private void checkCameraPermission() {
        // When permission is missing, the system request is made only after the user taps Continue
        // in the rationale dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            showPermissionRationale();
        }
    }

    private void showPermissionRationale() {
        // The dialog is not cancelable, so the user must choose: Not now finishes the activity,
        // and Continue requests CAMERA with PERMISSION_CODE, which onRequestPermissionsResult
        // handles.
        new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.scan_permission_notice_title))
                .setMessage(getString(R.string.scan_permission_notice_content))
                .setPositiveButton(getString(R.string.scan_permission_continue), (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE))
                .setNegativeButton(getString(R.string.scan_permission_notnow), (dialog, which) -> finish())
                .setCancelable(false).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            // An empty result array, as from an interrupted request, counts as a denial: the toast
            // is shown and the activity closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                yaiToast.show(this, getString(R.string.scan_camera_need));
                finish();
            }
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                // get() does not block here, because the listener runs only after the future has
                // completed.
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // Asks for 1280x720 analysis frames; when that size is not available the fallback
                // rule prefers the closest higher size.
                ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                        .setResolutionStrategy(
                                new ResolutionStrategy(
                                        new Size(1280, 720),
                                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER
                                )
                        )
                        .build();

                // With KEEP_ONLY_LATEST, frames that arrive while one is still open are dropped
                // except the newest, so a slow scan never builds a backlog.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setResolutionSelector(resolutionSelector)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                // The analyzer runs on the main executor, so processImageProxy, the ML Kit
                // listeners and handleScanResult all run on the UI thread and share fields without
                // locking.
                imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), this::processImageProxy);

                // Unbinding first means another call to startCamera does not leave earlier use
                // cases bound alongside the new ones.
                cameraProvider.unbindAll();
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                // The bound camera is kept for toggleFlash; until this line it is null.
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

                Log.d(TAG, "Camera started successfully");
                
            } catch (ExecutionException | InterruptedException e) {
                // A failure is only logged: the preview stays empty and flash presses are ignored.
                Log.e(TAG, "Camera initialization failed", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void processImageProxy(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        if (mediaImage == null) {
            // Every path must close the proxy; otherwise CameraX delivers no further frames to the
            // analyzer.
            imageProxy.close();
            return;
        }

        // The boxes come in the upright picture, so a frame turned 90 or 270 degrees swaps its sides.
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        // Example: a 1280x720 frame with rotation 90 gives previewW 720 and previewH 1280,
        // matching the upright image that the boxes refer to.
        int previewW = rotation % 180 == 0 ? imageProxy.getWidth() : imageProxy.getHeight();
        int previewH = rotation % 180 == 0 ? imageProxy.getHeight() : imageProxy.getWidth();

        InputImage image = InputImage.fromMediaImage(mediaImage, rotation);

        scanner.process(image)
                .addOnSuccessListener(barcodes -> {
                    for (Barcode barcode : barcodes) {
                        Rect box = barcode.getBoundingBox();
                        if (box == null) continue;

                        // center-only region: keep codes whose normalized box center lies within 0.17 .. 0.83
                        float centerX = ((float) box.centerX() / previewW);
                        float centerY = ((float) box.centerY() / previewH);

                        // Example in a 720x1280 upright frame: a box centred at (360, 640) gives
                        // 0.5 and 0.5 and is accepted; one centred at x=100 gives about 0.139 and
                        // is skipped.
                        if (centerX > 0.17 && centerX < 0.83 && centerY > 0.17 && centerY < 0.83) {
                            String code = barcode.getRawValue();
                            // A code without a raw value is skipped, and the loop goes on to the
                            // next barcode in the same frame.
                            if (code != null) {
                                handleScanResult(code);
                                break; // handle only one per frame
                            }
                        }
                    }
                })
                .addOnCompleteListener(task -> imageProxy.close());
    }

    private void handleScanResult(String code) {
        long currentTime = System.currentTimeMillis();
        // Only an identical code inside the window is ignored; the timestamp is not refreshed by
        // ignored reads, so a code held in view is resent every 1.5 seconds or so.
        if (code.equals(lastCode) && (currentTime - lastTime < DEBOUNCE_DELAY)) {
            return;
        }
        lastCode = code;
        lastTime = currentTime;

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 100 ms pulse at amplitude 100 on the 1..255 scale.
        vibrator.vibrate(VibrationEffect.createOneShot(100, 100));

        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
        }

        // The code is stored in the history before it is sent, so it stays there even if sending
        // does not reach the computer.
        ScanHistoryManager.saveResult(this, code);
        sendToPC(code);
        yaiToast.show(this, "Sent to PC: " + code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tone generator's and the scanner's native resources and stops the scan line
        // once the screen is gone.
        if (toneGenerator != null) toneGenerator.release();
        if (scanner != null) scanner.close();
        if (animator != null) animator.cancel();
    }
}
