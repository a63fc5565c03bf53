package org.libsdl.app;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.view.Surface;

import java.util.List;

/** Calls of newer platform APIs, kept apart so that callers guard them by SDK level. */
public final class Api30 {
    private Api30() {}

    /** Past exit reasons of the package, newest first; all that the system keeps (API 30). */
    public static List<ApplicationExitInfo> processExitReasons(ActivityManager manager, String packageName) {
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }

    /** Asks the surface for the given frame rate (API 30). */
    public static void setFrameRate(Surface surface, float frameRate) {
        surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
    }
}
