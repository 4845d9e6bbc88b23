// Stand-in for CameraX (see androidx.camera.core.ImageFileCamera).
package androidx.camera.core.resolutionselector;

import android.util.Size;

/**
 * Drops both constructor arguments, unlike CameraX.
 */
public final class ResolutionStrategy {
    public static final int FALLBACK_RULE_CLOSEST_HIGHER = 2;

    public ResolutionStrategy(Size boundSize, int fallbackRule) {
    }
}
