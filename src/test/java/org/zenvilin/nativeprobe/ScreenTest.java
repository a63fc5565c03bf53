/*
 * Exercises NativeProbeActivity's screen work: orientation, insets, frame rate, surface readiness,
 * haptics and touch screening, with the test playing the platform's part. Calls that SDL makes
 * from its own thread are run on a new thread. They take effect only once the main looper idles,
 * which shows they are posted to the UI thread. The gate touch log and touch counters are statics
 * in GateBridge, so they are drained or reset before use.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.*;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLSurface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowSurfaceView;

/** Screen jobs of NativeProbeActivity and its SDL surface, the test standing in for the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DictationTest.NativeSide.class)
public class ScreenTest {
    /**
     * One controller per test instance; start() runs setup, and later steps drive pause and resume
     * through it.
     */
    private final ActivityController<NativeProbeActivity> controller =
            Robolectric.buildActivity(NativeProbeActivity.class);
    /**
     * Each rate set on the surface made by created(), in order.
     */
    private final List<Float> rates = new ArrayList<>();
    private NativeProbeActivity activity;

    @Before public void start() {
        // The log is static, so lines left by earlier tests are drained first.
        GateBridge.drainTouchLog();
        activity = controller.setup().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private SDLSurface surface() {
        // The SDL surface is expected as the first child of the content view.
        return (SDLSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The platform's part: the holder's callbacks learn of a surface whose frame rate is recorded. */
    private SurfaceHolder created() {
        final Surface target = new Surface(new SurfaceTexture(0)) {
            @Override public void setFrameRate(float rate, int compatibility) { rates.add(rate); }
        };
        // The proxy answers every call with the recording surface, so it serves only code that
        // asks the holder for its Surface.
        final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> target);
        // Tells each registered callback that a surface now exists, as the platform does when one
        // is made.
        for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceCreated(holder);
        return holder;
    }

    private Iterable<SurfaceHolder.Callback> callbacks() {
        return ((ShadowSurfaceView) Shadow.extract(surface())).getFakeSurfaceHolder().getCallbacks();
    }

    private static int orientationLines() {
        final String[] lines = NativeProbeActivity.gateTouchLog();
        // gateTouchLog returns null once drained, which counts as zero lines; each read empties
        // the log.
        return lines == null ? 0 : (int) Arrays.stream(lines).filter(l -> l.startsWith("Orientation: ")).count();
    }

    /** Runs a call as SDL's own thread makes it. */
    private static void onSdlThread(Runnable call) throws InterruptedException {
        final Thread thread = new Thread(call);
        thread.start();
        // join waits for the call to finish, so anything it posted is queued but not yet run.
        thread.join();
    }

    @Test public void sdlOrientationRequestAppliesSensorLandscapeOnUiThread() throws Exception {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onSdlThread(() -> activity.setOrientationBis(720, 1280, false, "Portrait"));
        // Still portrait until the looper runs the posted change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        idle();
        // The portrait hint and the 720 by 1280 size are ignored; sensor landscape is applied.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        final String[] log = NativeProbeActivity.gateTouchLog();
        assertTrue(log[log.length - 1].startsWith("Orientation: SDL asked w=720 h=1280 resizable=false hint=Portrait"));
    }

    @Test public void resumeAndConfigurationReassertLandscapeOutsideMultiWindow() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A configuration change outside multi-window puts landscape back.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity).setInMultiWindowMode(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        controller.pause().resume();
        // In multi-window, neither the configuration change nor a resume overrides portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(activity).setInMultiWindowMode(false);
        // Once out of multi-window, a resume reasserts landscape.
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test public void onlyTwelveOrientationLinesReachTheGateLog() {
        for (int i = 0; i < 15; i++) activity.setOrientationBis(1, 2, true, "");
        // Fifteen requests give twelve lines, and this read drains them.
        assertEquals(12, orientationLines());
        activity.setOrientationBis(1, 2, true, "");
        // Draining does not reset the cap: a sixteenth request adds no line.
        assertEquals(0, orientationLines());
    }

    @Test public void insetsPassPublishesBarsCutoutsAndKeyboardRelativeToTheSurface() {
        final SDLSurface surface = surface();
        final int w = surface.getWidth(), h = surface.getHeight();
        final int[] origin = new int[2];
        surface.getLocationInWindow(origin);
        // Space between the surface's bottom and the root view's bottom.
        final int below = surface.getRootView().getHeight() - origin[1] - h;
        // Insets are given in window terms: each is the surface's distance from that window edge
        // plus the part that reaches into the surface.
        surface.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(10, origin[1] + 24, 0, below + 30))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, below + 200))
                .setVisible(WindowInsets.Type.ime(), true)
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null,
                        new Rect(100, 0, 220, 80), null, null))
                .build());
        // Published as width, height, left, top, right, bottom relative to the surface: a top of
        // origin[1] + 24 less the origin gives 24, and a bottom of below + 30 less below gives 30.
        assertArrayEquals(new int[] { w, h, 10, 24, 0, 30 }, activity.getGameSystemInsets());
        // The cutout rectangle (100, 0, 220, 80) is moved up by the surface's y offset; its x
        // values come back unchanged.
        assertArrayEquals(new int[] { w, h, 100, -origin[1], 220, 80 - origin[1] }, activity.getGameCutouts());
        // The visible keyboard, with an inset of below + 200, is published as its top edge in
        // surface terms, h - 200.
        assertArrayEquals(new int[] { w, h, h - 200 }, activity.getGameKeyboard());
        // An IME animation start reads the window's own insets, where the IME is hidden.
        surface.dispatchWindowInsetsAnimationStart(
                new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 100),
                new WindowInsetsAnimation.Bounds(Insets.NONE, Insets.of(0, 0, 0, 200)));
        // -1 stands for no keyboard.
        assertArrayEquals(new int[] { w, h, -1 }, activity.getGameKeyboard());
    }

    @Test public void sizeChangeAsksForInsetsAgain() {
        idle();
        final SDLSurface surface = surface();
        assertTrue(surface.getWidth() > 0);
        // Once layout gives the surface a size, an insets pass publishes it, with no cutout values
        // after width and height.
        assertArrayEquals(new int[] { surface.getWidth(), surface.getHeight() }, activity.getGameCutouts());
    }

    private static Display.Mode mode(int id, int width, int height, float rate) {
        return ShadowDisplayManager.ModeBuilder.modeBuilder(id).setWidth(width).setHeight(height)
                .setRefreshRate(rate).build();
    }

    private float lastRate() { return rates.get(rates.size() - 1); }

    private int modeRequest() { return activity.getWindow().getAttributes().preferredDisplayModeId; }

    @Test public void frameRateReachesSurfaceWithFastestSameSizeModeAndPauseAppliesZero() throws Exception {
        final Display.Mode now = activity.getDisplay().getMode();
        final int w = now.getPhysicalWidth(), h = now.getPhysicalHeight();
        // Two more modes at the current size (90 and 120 Hz) and one at double size (144 Hz).
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, now, mode(7, w, h, 90),
                mode(8, w, h, 120), mode(9, 2 * w, 2 * h, 144));
        created();
        // The maximum is the fastest mode at the current size, so the 144 Hz mode at double size
        // is left out.
        assertEquals(120f, activity.getGameMaximumFrameRate(), 0f);
        // A newly created surface receives 60.
        assertEquals(60f, lastRate(), 0f);
        onSdlThread(() -> activity.requestGameFrameRate(90));
        idle();
        assertEquals(90f, lastRate(), 0f);
        // The display mode asked for is id 8, the 120 Hz mode at the current size, while the
        // surface gets the requested 90.
        assertEquals(8, modeRequest());
        controller.pause();
        // Pausing sets the surface rate to 0 and clears the mode request to 0.
        assertEquals(0f, lastRate(), 0f);
        assertEquals(0, modeRequest());
    }

    @Test public void frameRatesOutsideZeroToNinetyAreDropped() {
        created();
        activity.requestGameFrameRate(30);
        for (float fps : new float[] { -1f, 90.5f, Float.NaN }) activity.requestGameFrameRate(fps);
        idle();
        // Negative, above-90 and NaN requests are dropped, so only the creation rate and 30 are
        // recorded.
        assertEquals(Arrays.asList(60f, 30f), rates);
    }

    @Test public void surfaceReadyOnlyWhileSurfaceExistsAndActivityResumed() {
        assertFalse(activity.isGameSurfaceReady());
        // Voice foreground follows resume alone; surface readiness also needs a live surface.
        assertTrue(activity.isVoiceForeground());
        final SurfaceHolder holder = created();
        assertTrue(activity.isGameSurfaceReady());
        controller.pause();
        assertFalse(activity.isGameSurfaceReady());
        assertFalse(activity.isVoiceForeground());
        controller.resume();
        assertTrue(activity.isGameSurfaceReady());
        // Destroying the surface ends readiness while the activity stays resumed.
        for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceDestroyed(holder);
        assertFalse(activity.isGameSurfaceReady());
        assertTrue(activity.isVoiceForeground());
    }

    @Test public void hapticTickPerformsClockTickOnUiThread() throws Exception {
        final View decor = activity.getWindow().getDecorView();
        onSdlThread(NativeProbeActivity::hapticTick);
        // Nothing is performed until the looper runs the posted tick.
        assertNotEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(decor).lastHapticFeedbackPerformed());
        idle();
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(decor).lastHapticFeedbackPerformed());
    }

    @Test public void hapticTickWithoutCurrentActivityDoesNothing() {
        final View decor = activity.getWindow().getDecorView();
        controller.pause().stop().destroy();
        // With the activity destroyed there is no current activity, so the tick does nothing.
        NativeProbeActivity.hapticTick();
        idle();
        assertNotEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(decor).lastHapticFeedbackPerformed());
    }

    /**
     * One finger at (40, 50) on a touchscreen, with the given device id and flags.
     */
    private static MotionEvent touch(int action, int device, int flags) {
        final MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_FINGER;
        final MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 40;
        at.y = 50;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] { pointer },
                new MotionEvent.PointerCoords[] { at }, 0, 0, 1, 1, device, 0,
                InputDevice.SOURCE_TOUCHSCREEN, flags);
    }

    private int touches(int device, int flags, int... actions) {
        for (int action : actions) activity.dispatchTouchEvent(touch(action, device, flags));
        return actions.length;
    }

    private static void resetTouchCounters() {
        // The counters are public statics, while touchLogged is private and set by reflection;
        // resetting all of them keeps counts and the twenty-line cap from carrying over from
        // earlier tests.
        GateBridge.obscuredTouches = GateBridge.injectedTouches = GateBridge.a11yGestureTouches = 0;
        org.robolectric.util.ReflectionHelpers.setStaticField(GateBridge.class, "touchLogged", 0);
        GateBridge.drainTouchLog();
    }

    @Test public void touchesAreCountedForGateSignalsAndLogged() {
        resetTouchCounters();
        final InputDevice panel = ShadowInputDevice.makeInputDeviceNamed("panel");
        // Registered so the panel is a known input device, unlike id 99.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(panel);
        final int down = MotionEvent.ACTION_DOWN, move = MotionEvent.ACTION_MOVE, up = MotionEvent.ACTION_UP;
        // Five downs from the known panel, each flagged as arriving through an obscured window.
        for (int i = 0; i < 5; i++) touches(panel.getId(), MotionEvent.FLAG_WINDOW_IS_OBSCURED, down);
        touches(panel.getId(), 0, down, move, up);
        touches(99, 0x800, down, move, up);
        touches(99, 0x8, down, up); // a generated gesture, not an accessibility touch
        touches(99, 0, down, move, up);
        // Each of these signals is expected: overlay seen, injected input and a11y gesture.
        assertTrue(Arrays.asList(NativeProbeActivity.gateSignals())
                .containsAll(Arrays.asList("overlay-seen", "injected-input-1", "a11y-gesture-1")));
        final String[] log = NativeProbeActivity.gateTouchLog();
        // Two injected touches are expected from the device-99 events; the log holds six lines,
        // the first an a11y down and the fourth from device 99, which has no name.
        assertEquals(2, GateBridge.injectedTouches);
        assertEquals(6, log.length);
        assertTrue(log[0].startsWith("Touch a11y 1/20: ") && log[0].contains("action=ACTION_DOWN"));
        assertTrue(log[3].startsWith("Touch injected 4/20: ") && log[3].contains("dev=99 name=null"));
        // The read drained the log, so the next read gives null.
        assertNull(NativeProbeActivity.gateTouchLog());
    }

    @Test public void onlyTwentyTouchesAreLogged() {
        resetTouchCounters();
        for (int i = 0; i < 25; i++) touches(99, 0, MotionEvent.ACTION_DOWN);
        assertEquals(25, GateBridge.injectedTouches);
        // Each of the 25 downs from the unknown device is counted, but the log stops at twenty
        // lines.
        assertEquals(20, NativeProbeActivity.gateTouchLog().length);
    }
}
