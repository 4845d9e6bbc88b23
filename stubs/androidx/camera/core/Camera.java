// Stand-in for CameraX (see ImageFileCamera): a bound camera.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
