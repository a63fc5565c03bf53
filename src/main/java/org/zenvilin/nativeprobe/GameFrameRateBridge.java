/*
 * Steers the display refresh rate toward a requested frame rate, following the surface and
 * activity lifecycle. apply derives the target: the request while resumed, 0 while paused. It
 * first picks a display mode id, then passes the rate to the surface on API 30 and later, or sets
 * the window's preferred refresh rate on older releases. It skips repeat work when the target and
 * surface are unchanged. refreshMaximum rescans the display modes at the current resolution
 * whenever a surface appears, the activity resumes or a display event arrives. Display events are
 * listened to only between resume and pause.
 */
package org.zenvilin.nativeprobe;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import org.libsdl.app.Api30;

final class GameFrameRateBridge implements DisplayManager.DisplayListener {  public GameFrameRateBridge(Activity activity) {
        this.activity = activity;
    }

    private final Activity activity;
    private DisplayManager displays;
    private SurfaceHolder holder;
    /**
     * Last accepted request in FPS; 60 until request is called.
     */
    private float requested = 60f;
    /**
     * -1 never equals a valid target, so the first apply after a reset always pushes a value.
     */
    private float applied = -1f;
    private boolean resumed;
    /**
     * Highest refresh rate at the current resolution, or 60 as fallback; volatile so a read from
     * another thread sees the latest scan.
     */
    private volatile float maximum = 60f;
    /**
     * Mode id 0 asks for no particular mode; it is also the result when no mode matches.
     */
    private int fastestModeId = 0;
    /**
     * Same -1 sentinel, so the first applyDisplayMode always writes the window attribute.
     */
    private int appliedModeId = -1;


    private void apply() {
        // A paused activity asks for 0, which both Surface.setFrameRate and preferredRefreshRate
        // treat as no preference.
        float target = resumed ? requested : 0f;
        // Runs before the early return below, so the mode choice is updated even when the surface
        // is unchanged or invalid; it has its own repeat check.
        applyDisplayMode(target);
        Surface surface = holder == null ? null : holder.getSurface();
        // The surface is compared by identity, so a new Surface object from the same holder still
        // triggers a call.
        if (target == applied && surface == appliedSurface) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Returns without recording, so applied stays stale and the next apply tries again.
            if (surface == null || !surface.isValid()) return;
            try {
                Api30.setFrameRate(surface, target);
            } catch (IllegalArgumentException | IllegalStateException failure) {
                Log.w("NativeProbe", "Surface refresh request unavailable", failure);
                // Not recorded on failure either, so a later apply retries.
                return;
            }
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.preferredRefreshRate = target;
            activity.getWindow().setAttributes(attrs);
        }
        applied = target;
        appliedSurface = surface;
    }

    private Surface appliedSurface;

    private void applyDisplayMode(float target) {
        // Only targets above 60.5 pick the fastest mode: 90 selects it, while 60 or 0 falls back
        // to 0 and leaves the choice to the system.
        int want = target > 60.5f ? fastestModeId : 0;
        if (want == appliedModeId) return;
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        window.preferredDisplayModeId = want;
        activity.getWindow().setAttributes(window);
        appliedModeId = want;
        Log.i("NativeProbe", "display mode request " + want + " for " + target
                + " FPS (max " + maximum + " Hz)");
    }

    private Display display() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? activity.getDisplay() : activity.getWindowManager().getDefaultDisplay();
    }

    private void refreshMaximum() {
        Display display = display();
        if (display == null) {
            maximum = 60f;
            return;
        }
        Display.Mode current = display.getMode();
        float maxHz = current.getRefreshRate();
        // Only modes with the current physical size count, so a higher rate at another resolution
        // is never picked.
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() != current.getPhysicalWidth()
                    || mode.getPhysicalHeight() != current.getPhysicalHeight()
                    || !Float.isFinite(mode.getRefreshRate())) {
                continue;
            }
            maxHz = Math.max(maxHz, mode.getRefreshRate());
        }
        // A non-finite rate, or one outside 24 to 1000 Hz, falls back to 60; a 120 Hz panel gives
        // 120.
        maximum = Float.isFinite(maxHz) && maxHz >= 24f && maxHz <= 1000f ? maxHz : 60f;
        float best = 0f;
        int bestId = 0;
        // A second pass keeps the first mode with the strictly highest rate; ties keep the earlier
        // id, and !(x > best) also skips NaN.
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() != current.getPhysicalWidth()
                    || mode.getPhysicalHeight() != current.getPhysicalHeight()
                    || !(mode.getRefreshRate() > best)) continue;
            best = mode.getRefreshRate();
            bestId = mode.getModeId();
        }
        fastestModeId = bestId;
    }

    public float maximum() { return maximum; }

    public void surfaceCreated(SurfaceHolder value) {
        holder = value;
        // Resets the sentinels so the new surface gets a fresh rate call even when the target is
        // unchanged.
        applied = -1f;
        appliedSurface = null;
        refreshMaximum();
        apply();
    }

    public void surfaceDestroyed() {
        // Only the surface bookkeeping is cleared; the display mode id stays as last set.
        holder = null;
        applied = -1f;
        appliedSurface = null;
    }

    public void resume() {
        // Registering on the main looper keeps display callbacks on the main thread, the same
        // thread that request posts its update to.
        displays = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        resumed = true;
        if (displays != null) {
            displays.registerDisplayListener(this,
                    new Handler(Looper.getMainLooper()));
        }
        refreshMaximum();
        apply();
    }

    public void pause() {
        resumed = false;
        if (displays != null) displays.unregisterDisplayListener(this);
        // apply still runs after unregistering, so the paused target of 0 is pushed.
        apply();
    }

    @Override public void onDisplayAdded(int displayId) {
        refreshMaximum();
        apply();
    }
    @Override public void onDisplayChanged(int displayId) {
        refreshMaximum();
        apply();
    }
    @Override public void onDisplayRemoved(int displayId) {
        refreshMaximum();
        apply();
    }

    public void request(float frequency) {
        // NaN, infinities, negatives and values above 90 are dropped silently and the previous
        // rate stays; accepted values are written on the UI thread, where apply runs.
        if (!Float.isFinite(frequency) || frequency < 0f || frequency > 90f) return;
        activity.runOnUiThread(() -> {
            requested = frequency;
            apply();
        });
    }

}
