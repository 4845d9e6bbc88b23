// Stand-in for CameraX (see ImageFileCamera): the image-file camera is the only camera, a back one.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
