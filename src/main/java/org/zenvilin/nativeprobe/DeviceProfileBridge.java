/*
 * Gathers a device profile as a fixed nine-entry string array: total RAM in MiB, SoC model,
 * hardware name, GL renderer, SDK level, required GLES version, smallest width in dp, shorter
 * physical screen side in pixels, and model. The renderer comes from a throwaway EGL pbuffer
 * context and is stored in the volatile gpu field by queryGpuRenderer. warm starts a daemon thread
 * at most once per process. profile starts it if needed, waits up to 1.5 seconds, and then takes
 * whatever gpu holds, so a slow probe leaves the renderer entry empty.
 */
package org.zenvilin.nativeprobe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Display;

final class DeviceProfileBridge {  private DeviceProfileBridge() {}

    /**
     * Written only by queryGpuRenderer and null until that call finishes; volatile so that a write
     * from another thread is visible to profile.
     */
    private static volatile String gpu;
    /**
     * Set once by warm and never cleared, so later profile calls join a thread that may already be
     * finished and return at once.
     */
    private static Thread probe;


    /**
     * Blocks for the whole EGL setup and teardown in renderer before storing; an empty string, not
     * null, marks a failed probe.
     */
    static void queryGpuRenderer() { gpu = renderer(); }

    public static String[] profile(Context context) {
        // Each value stays 0 when its service is missing or a RuntimeException cuts the block
        // short; values read before the failure are kept.
        long ramMb = 0;
        int glEs = 0;
        int smallestDp = 0;
        int screenPx = 0;
        try {
            ActivityManager am = context.getSystemService(ActivityManager.class);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Bytes to whole MiB, truncating: 3,900,000,000 bytes gives 3719.
                ramMb = info.totalMem / (1024 * 1024);
                // reqGlEsVersion packs the major version in the high 16 bits and the minor in the
                // low 16, so GLES 3.2 reads as 0x30002, which is 196610.
                glEs = am.getDeviceConfigurationInfo() != null
                        ? am.getDeviceConfigurationInfo().reqGlEsVersion : 0;
            }
            Configuration config = context.getResources().getConfiguration();
            smallestDp = config.smallestScreenWidthDp;

            DisplayManager display = context.getSystemService(DisplayManager.class);
            Display primary = display == null ? null : display.getDisplay(Display.DEFAULT_DISPLAY);
            if (primary != null) {
                Display.Mode mode = primary.getMode();
                // Takes the shorter physical side whatever the rotation: a 1080x2400 mode gives
                // 1080.
                screenPx = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            }
        } catch (RuntimeException failure) {
            Log.w("NativeProbe", "device profile", failure);
        }
        // SOC_MODEL exists only from API 31; older releases and the "unknown" placeholder both
        // become an empty string.
        String soc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : "";
        if (soc == null || "unknown".equals(soc)) soc = "";
        warm();
        // Waits at most 1500 ms; on timeout the daemon probe keeps running and this call goes on
        // without it. An interrupt sets the flag again rather than being lost.
        try { probe.join(1500); }
        catch (InterruptedException interrupted) { Thread.currentThread().interrupt(); }
        // Read once into a local, so the null check and the array entry see the same value.
        String renderer = gpu;
        // Entries are positional and none is null, so a reader indexes by this fixed order.
        return new String[] {
            Long.toString(ramMb),
            soc,
            Build.HARDWARE == null ? "" : Build.HARDWARE,
            renderer == null ? "" : renderer,
            Integer.toString(Build.VERSION.SDK_INT),
            Integer.toString(glEs),
            Integer.toString(smallestDp),
            Integer.toString(screenPx),
            Build.MODEL == null ? "" : Build.MODEL,
        };
    }

    /**
     * Brings up the default EGL display, a GLES 2 config with pbuffer support, a context and a 1x1
     * pbuffer, makes them current, then asks GL for GL_RENDERER; any failed step returns an empty
     * string.
     */
    private static String renderer() {
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == EGL14.EGL_NO_DISPLAY
                    || !EGL14.eglInitialize(display, version, 0, version, 1)) return "";
            int[] configAttributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE,
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttributes, 0,
                    configs, 0, 1, count, 0) || count[0] < 1) return "";
            int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            context = EGL14.eglCreateContext(display, configs[0],
                    EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            int[] surfaceAttributes = { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE };
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    surfaceAttributes, 0);
            // Both create calls can return the NO_ handles instead of throwing, so they are
            // checked together; glGetString needs a current context.
            if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) return "";
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            return renderer == null ? "" : renderer;
        } catch (RuntimeException failure) {
            Log.w("NativeProbe", "GL_RENDERER probe", failure);
            return "";
        } finally {
            // Runs on early returns too; it unbinds before destroying, and only destroys handles
            // that were actually created.
            try {
                if (display != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE,
                            EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                    if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface);
                    if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context);
                }
            } catch (RuntimeException ignored) {}
        }
    }

    /**
     * synchronized so two concurrent callers cannot start two probes; daemon status keeps a hung
     * driver call from holding the process open.
     */
    public static synchronized void warm() {
        if (probe != null) return;
        probe = new Thread(new DeviceProfileTask(), "kestrel-gpu-probe");
        probe.setDaemon(true);
        probe.start();
    }

}
