// Stand-in for CameraX (see ImageFileCamera): what the camera is bound to.
package androidx.camera.core;

public abstract class UseCase {
}
