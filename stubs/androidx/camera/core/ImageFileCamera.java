// Stand-in for CameraX (androidx.camera.*), whose cameras are devices that cannot be had here: one back
// camera that films an image file. The file (PNG or JPEG) is named by the system property
// "standin.camera.image" (e.g. -Dstandin.camera.image=/path/qr.png); it is read again when it changes.
// While the bound lifecycle is started, every 200 ms the camera hands the bound analyzer a YUV_420_888
// frame of the picture, and only when the analyzer has closed the last frame. No file, no frames.
// It has no flash unit.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Feeds analyzers frames built from an image file instead of a device. The constructor observes
 * the owner's lifecycle: ON_START schedules the tick every 200 ms on the main looper, ON_STOP
 * cancels it, and ON_DESTROY unbinds. Each tick reschedules itself first. It then skips while the
 * last frame is unclosed or no picture can be read; otherwise it gives one Frame to the first
 * ImageAnalysis that has an analyzer, on that analyzer's executor. readPicture decodes again only
 * when the path, modification time or length changes, turning pixels into luma with 299/587/114
 * weights and blending transparency toward white.
 */
public final class ImageFileCamera implements Camera, CameraInfo, CameraControl, LifecycleEventObserver {
    public static final String IMAGE_PROPERTY = "standin.camera.image";
    private static final long FRAME_MILLIS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LifecycleOwner owner;
    private final List<UseCase> useCases;
    private boolean frameOpen;
    private String pictureKey;
    private int width, height;
    private byte[] luma;

    public ImageFileCamera(LifecycleOwner owner, List<UseCase> useCases) {
        this.owner = owner;
        this.useCases = useCases;
        owner.getLifecycle().addObserver(this);
    }

    /** Unbinds: no more frames. */
    public void close() {
        handler.removeCallbacks(tick);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) handler.postDelayed(tick, FRAME_MILLIS);
        else if (event == Lifecycle.Event.ON_STOP) handler.removeCallbacks(tick);
        else if (event == Lifecycle.Event.ON_DESTROY) close();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, FRAME_MILLIS);
            if (frameOpen || !readPicture()) return;
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis && ((ImageAnalysis) useCase).analyzer != null) {
                    ImageAnalysis analysis = (ImageAnalysis) useCase;
                    Frame frame = new Frame(width, height, luma);
                    frameOpen = true;
                    analysis.executor.execute(() -> analysis.analyzer.analyze(frame));
                    return;
                }
            }
        }
    };

    /** Reads the picture into its luma (Y) plane when the file named by the setting changed. */
    private boolean readPicture() {
        String path = System.getProperty(IMAGE_PROPERTY);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) return false;
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (key.equals(pictureKey)) return true;
        try {
            BufferedImage img = ImageIO.read(file);
            if (img == null) return false;
            width = img.getWidth();
            height = img.getHeight();
            luma = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = img.getRGB(x, y), a = argb >>> 24;
                    int l = (299 * ((argb >> 16) & 0xff) + 587 * ((argb >> 8) & 0xff) + 114 * (argb & 0xff)) / 1000;
                    luma[y * width + x] = (byte) ((l * a + 255 * (255 - a)) / 255); // transparent shows white
                }
            }
            pictureKey = key;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public boolean hasFlashUnit() {
        return false;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        return CallbackToFutureAdapter.getFuture(completer -> {
            completer.setException(new IllegalStateException("No flash unit"));
            return "enableTorch";
        });
    }

    /** A YUV_420_888 frame: the picture's luma, neutral chroma. */
    private final class Frame extends Image implements ImageProxy, ImageInfo {
        private final int w, h;
        private final Plane[] planes;

        Frame(int w, int h, byte[] y) {
            this.w = w;
            this.h = h;
            byte[] chroma = new byte[((w + 1) / 2) * ((h + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{plane(y, w), plane(chroma, (w + 1) / 2), plane(chroma.clone(), (w + 1) / 2)};
        }

        private Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }

        @Override
        public Image getImage() {
            return this;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return 0;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return w;
        }

        @Override
        public int getHeight() {
            return h;
        }

        @Override
        public long getTimestamp() {
            // Every frame has timestamp 0 in this stub, whereas CameraX frames carry their capture
            // time.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            frameOpen = false;
        }
    }
}
