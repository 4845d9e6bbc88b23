// Stand-in for CameraX (see ImageFileCamera).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
