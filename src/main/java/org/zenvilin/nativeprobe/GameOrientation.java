package org.zenvilin.nativeprobe;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import util.OrientationLabels;

final class GameOrientation {
    /**
     * Always sensor landscape, whatever SDL asks for.
     */
    static final int REQUESTED = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private GameOrientation() {}

    public static boolean quarterTurn(int rotation) { return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270; }

    /**
     * A quarter turn flips orientation, and upsideDown inverts the result.
     */
    public static boolean landscapeAt(int rotation, boolean upsideDown) { return quarterTurn(rotation) != upsideDown; }

    /** Rotations at which the display is landscape, given its natural orientation. */
    public static int[] landscapeRotations(boolean naturalLandscape) {
        return naturalLandscape
                ? new int[] { Surface.ROTATION_0, Surface.ROTATION_180 }
                : new int[] { Surface.ROTATION_90, Surface.ROTATION_270 };
    }

    /** Whether the device's natural orientation is landscape, from its current rotation and orientation. */
    public static boolean naturalLandscape(int rotation, int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A natural-portrait phone at ROTATION_90 reports landscape: true != true gives false.
        return quarterTurn(rotation) != landscape;
    }

    public static boolean portraitSurface(int width, int height, boolean multiWindow) {
        // Zero or negative sizes never count as portrait. Multi-window mode always returns false.
        return !multiWindow && width > 0 && height > 0 && width < height;
    }

    public static String rotationName(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0: return "0";
            case Surface.ROTATION_90: return "90";
            case Surface.ROTATION_180: return "180";
            case Surface.ROTATION_270: return "270";
            default: return OrientationLabels.format(rotation, "?");
        }
    }

    /**
     * Ignores every argument.
     */
    public static int forSdlRequest(int width, int height, boolean resizable, String hint) {
        return REQUESTED;
    }

    /**
     * Never reasserts in multi-window mode.
     */
    public static boolean needsReassert(int liveOrientation, boolean multiWindow) {
        return !multiWindow && liveOrientation != REQUESTED;
    }

}
