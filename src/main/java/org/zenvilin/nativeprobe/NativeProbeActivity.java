/*
 * Hosts the SDL game as an Android activity. Before native start-up it creates the data and config
 * directories under app files and copies the bundled asset sets, skipping a set whose stored
 * version marker already matches. If that file work fails, it shows a blocking error dialog
 * instead of starting the game. A static reference to the live instance lets static entry points
 * reach the activity, while most static methods just forward to helper bridges. The custom SDL
 * surface records size, system bar, cutout and keyboard geometry into volatile int arrays that the
 * getters hand back, and lifecycle callbacks pause, resume and release the voice, dictation and
 * frame-rate helpers built in the constructor.
 */
package org.zenvilin.nativeprobe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public final class NativeProbeActivity extends SDLActivity {
    private final DictationBridge dictation;
    private final PartyVoiceBridge partyVoice;
    /**
     * Set true in onResume before super and false in onPause before super; volatile so that
     * readers on other threads see the latest value.
     */
    private volatile boolean gameActivityResumed;
    /**
     * Live instance for static entry points. It is assigned only after a successful onCreate, and
     * onDestroy clears it only if it still points at this activity, so an older instance's
     * teardown cannot wipe a newer one.
     */
    private static volatile NativeProbeActivity current;
    private final GameFrameRateBridge frameRate;
    /**
     * Counts the orientation lines passed to GateBridge.logLine; it is guarded by
     * synchronized(this) and capped at 12.
     */
    private int orientationLines;
    private volatile boolean gameSurfaceReady;
    /**
     * Layout: width, height, then left, top, right and bottom for each cutout rectangle, in
     * surface-local coordinates. These arrays are replaced whole and never edited in place here,
     * so a reader keeps a consistent snapshot. Each one stays empty until the first insets pass.
     */
    private volatile int[] gameCutouts = new int[0];
    /**
     * Layout: width, height, then left, top, right and bottom system bar insets clipped to the
     * surface; it is filled only on API 30 and later.
     */
    private volatile int[] gameSystemInsets = new int[0];
    /**
     * Layout: width, height, then the keyboard's top edge in surface coordinates, or -1 while the
     * IME is hidden.
     */
    private volatile int[] gameKeyboard = new int[0];

    /**
     * The helpers are built before onCreate runs, so they exist for every later callback,
     * including the failed start-up path.
     */
    public NativeProbeActivity() {
        dictation = new DictationBridge(this);
        partyVoice = new PartyVoiceBridge(this);
        frameRate = new GameFrameRateBridge(this);
    }

    /**
     * Passes current as is, which is null before a successful onCreate and after onDestroy.
     */
    public static void clanSymbolPick() {
        ClanSymbolBridge.pick(current);
    }

    public static void clanSymbolUpload(byte[] bytes) {
        ClanSymbolBridge.upload(bytes);
    }

    public static String contentFetch(String parent, String path, long offset, long limit,
            long generation) {
        return ContentBridge.fetch(parent, path, offset, limit, generation);
    }

    public static String contentHash(String path) {
        return ContentBridge.hash(path);
    }

    public static boolean contentVerify(String path, byte[] signature, String hash) {
        return ContentBridge.verify(path, signature, hash);
    }

    /**
     * Uses SDLActivity's static context rather than current.
     */
    public static String[] deviceProfile() {
        return DeviceProfileBridge.profile(getContext());
    }

    public static String[] gateAttest(byte[] ticket, boolean grant) {
        return GateBridge.attest(ticket, grant);
    }

    public static byte[] gatePost(String path, byte[] body, String request) {
        return GateBridge.post(path, body, request);
    }

    public static String[] gateSignals() {
        return GateBridge.signals();
    }

    public static String gateSigningDigest() {
        return GateBridge.signingDigest();
    }

    public static String[] gateTouchLog() {
        return GateBridge.drainTouchLog();
    }

    public static void hapticTick() {
        // Read once into a local so the null check and the posted task use the same instance.
        final NativeProbeActivity activity = current;
        if (activity == null) return;
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it.
        activity.runOnUiThread(new ActivityDispatchTask(activity, 1));
    }

    /**
     * Copies every file under the Launcher asset folder into files/Launcher, overwriting old
     * copies, and returns true. If the folder is absent or empty, it returns false without
     * touching storage, and onCreate then installs the mobile UI and rules instead. No version
     * marker is kept, so the copy repeats on each onCreate. Any I/O failure becomes an
     * IllegalStateException for onCreate's handler.
     */
    private boolean installLauncher() {
        try {
            String[] assets = getAssets().list("Launcher");
            if (assets == null || assets.length == 0) {
                return false;
            }
            File launcherDir = new File(getFilesDir(), "Launcher");
            // isDirectory is checked first because mkdirs returns false when the directory already
            // exists.
            if (!launcherDir.isDirectory() && !launcherDir.mkdirs()) {
                throw new IOException("Cannot create launcher directory");
            }
            for (final var asset : assets) {
                try (final var input = getAssets().open("Launcher/" + asset)) {
                    Files.copy(input, new File(launcherDir, asset).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (final IOException exception) {
            throw new IllegalStateException("Cannot install launcher resources", exception);
        }
    }

    /**
     * Keeps the .tbl rule tables under dataRoot/Data in step with the bundled rules version. The
     * marker file holds a copy of the bundled version bytes, and a byte-for-byte match skips all
     * work.
     */
    private void installMobileRules(final File dataRoot) {
        final var marker = new File(dataRoot, "mobile-rules-version.txt");
        try (final var version = getAssets().open("mobile-rules-version.txt")) {
            final var bundledVersion = new ByteArrayOutputStream();
            final var versionBuffer = new byte[256];
            // Reads the whole version asset in 256-byte chunks; the raw bytes are compared, not
            // parsed text, so even a trailing newline difference counts as a new version.
            for (int read; (read = version.read(versionBuffer)) != -1;) {
                bundledVersion.write(versionBuffer, 0, read);
            }
            final byte[] expectedVersion = bundledVersion.toByteArray();
            // If the marker matches the bundled bytes, the method returns with no copying; a
            // missing marker or any differing byte leads to a full reinstall.
            if (marker.isFile() && Arrays.equals(expectedVersion, Files.readAllBytes(marker.toPath()))) {
                return;
            }
            final File dataDirectory = new File(dataRoot, "Data");
            if (!dataDirectory.isDirectory() && !dataDirectory.mkdirs()) {
                throw new IOException("Data directory");
            }

            final var rules = getAssets().list("MobileRules");
            // A missing or empty rules folder is treated as a failure here, which sends onCreate
            // to the error dialog.
            if (rules == null || rules.length == 0) {
                throw new IOException("Skill rules missing");
            }
            for (var rule : rules) {
                // Each name must end in .tbl and contain no slash or '..' before it is joined onto
                // the Data path. Any other name aborts the install, leaving earlier copies in
                // place and the marker unwritten.
                if (!rule.endsWith(".tbl") || rule.contains("/") || rule.contains("..")) {
                    throw new IOException("Invalid rule asset");
                }
                try (var asset = getAssets().open("MobileRules/" + rule)) {
                    Files.copy(asset, new File(dataDirectory, rule).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The marker is written only after every copy succeeds, so an interrupted install has
            // no matching marker and is redone on the next launch.
            Files.write(marker.toPath(), expectedVersion);
        } catch (final IOException exception) {
            throw new IllegalStateException("Cannot install synchronized skill rules", exception);
        }
    }

    /**
     * Uses the same version-marker scheme as installMobileRules to copy the MobileUI asset folder
     * into dataRoot/MobileUI, but without filtering file names.
     */
    private void installMobileUI(final File dataRoot) {
        final var marker = new File(dataRoot, "mobile-ui-version.txt");
        try (final var version = getAssets().open("mobile-ui-version.txt")) {
            final var bundledVersion = new ByteArrayOutputStream();
            final var versionBuffer = new byte[256];
            for (int read; (read = version.read(versionBuffer)) != -1;) {
                bundledVersion.write(versionBuffer, 0, read);
            }
            final byte[] expectedVersion = bundledVersion.toByteArray();
            if (marker.isFile() &&
                    Arrays.equals(expectedVersion, Files.readAllBytes(marker.toPath()))) {
                return;
            }
            final var installed = new File(dataRoot, "MobileUI");
            if (!installed.isDirectory() && !installed.mkdirs()) {
                throw new IOException("MobileUI directory");
            }
            final var assets = getAssets().list("MobileUI");
            // An empty or missing folder is a failure and leads onCreate to the error dialog.
            if (assets == null || assets.length == 0) {
                throw new IOException("MobileUI assets missing");
            }
            for (final var asset : assets) {
                try (final var input = getAssets().open("MobileUI/" + asset)) {
                    Files.copy(input, new File(installed, asset).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Written last, so a failed copy leaves the old marker and forces a retry next launch.
            Files.write(marker.toPath(), expectedVersion);
            Log.i("NativeProbe", "Installed " + assets.length + " Zenvilin mobile UI textures");
        } catch (final IOException exception) {
            throw new IllegalStateException("Cannot install bundled mobile UI", exception);
        }
    }

    /**
     * Returns false, so getArguments takes the login-scene branch and gameDataDirectory picks
     * GameData1453.
     */
    private boolean isTestScene() {
        return false;
    }

    private void keepLandscape(String reason) {
        final boolean multiWindow = isInMultiWindowMode();
        final int requested = getRequestedOrientation();
        // Logs and switches to sensor landscape only when GameOrientation.needsReassert accepts
        // the current request and multi-window state.
        if (GameOrientation.needsReassert(requested, multiWindow)) {
            orientationLog(reason + ": requested=" + requested + " -> sensorLandscape");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Static and package-visible, taking the activity explicitly; any RuntimeException from the
     * window or view is swallowed.
     */
    static void pulseHaptic(NativeProbeActivity activity) {
        try {
            activity.getWindow().getDecorView().performHapticFeedback(
                    HapticFeedbackConstants.CLOCK_TICK);
        } catch (final RuntimeException ignored) {
            // Haptic feedback is optional.
        }
    }

    static void requestOrientation(NativeProbeActivity activity, int androidOrientation) {
        // Skips setRequestedOrientation when the requested value is already in place.
        if (activity.getRequestedOrientation() != androidOrientation) {
            activity.setRequestedOrientation(androidOrientation);
        }
    }

    /**
     * Builds a diagnostic line with display rotation, configuration orientation, natural
     * orientation, decor size, multi-window flag and device model; if any lookup throws, it falls
     * back to the prefix and message alone. Every line goes to logcat, but only the first 12 for
     * each activity instance also reach GateBridge.logLine.
     */
    private void orientationLog(String line) {
        try {
            final android.content.res.Configuration configuration = getResources().getConfiguration();
            final int rotation = getWindowManager().getDefaultDisplay().getRotation();
            final android.view.View decor = getWindow().getDecorView();
            line = "Orientation: " + line
                    + " | rotation=" + GameOrientation.rotationName(rotation)
                    + " config=" + (configuration.orientation ==
                            android.content.res.Configuration.ORIENTATION_LANDSCAPE
                            ? "landscape"
                            : (configuration.orientation ==
                                    android.content.res.Configuration.ORIENTATION_PORTRAIT
                                    ? "portrait"
                                    : "?"))
                    + " natural=" + (GameOrientation.naturalLandscape(rotation,
                            configuration.orientation) ? "landscape" : "portrait")
                    + " window=" + decor.getWidth() + "x" + decor.getHeight()
                    + " multiWindow=" + isInMultiWindowMode()
                    + " device=" + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
        } catch (final RuntimeException ignored) {
            line = "Orientation: " + line;
        }
        Log.i("NativeProbe", line);
        // The check and increment happen together under this lock, so concurrent callers cannot
        // push more than 12 lines through; logLine itself runs outside the lock.
        synchronized (this) {
            if (orientationLines >= 12) {
                return;
            }
            ++orientationLines;
        }
        GateBridge.logLine(line);
    }

    private static boolean realDevice(int deviceId) {
        final var device = android.view.InputDevice.getDevice(deviceId);
        // An unknown device id, where getDevice returns null, or a virtual device counts as not
        // real.
        return device != null && !device.isVirtual();
    }

    public static String startupFailExitReason() {
        return StartupFailBridge.lastExitReason(getContext());
    }

    public static void startupFailPost(byte[] body) {
        StartupFailBridge.post(body);
    }

    public static byte[] supportChat(byte[] token, byte[] requestId, byte[] question, byte[] playerName) {
        return SupportBridge.chat(token, requestId, question, playerName);
    }

    @Override
    public SDLSurface createSDLSurface(final Context context) {
        // Converts window-relative inset and cutout geometry into surface-local numbers by
        // subtracting the surface's position in the window, found through getLocationInWindow.
        final var surface = new SDLSurface(context) {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                final WindowInsets applied = super.onApplyWindowInsets(view, insets);
                // Inset queries by type need API 30; below that only cutouts are recorded, and
                // gameSystemInsets and gameKeyboard keep their earlier values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                    final int[] origin = new int[2];
                    getLocationInWindow(origin);
                    final android.view.View rootView = getRootView();
                    final var ime = insets.getInsets(WindowInsets.Type.ime());
                    // The keyboard top is the root height minus ime.bottom minus the surface's y,
                    // clamped to 0 through the height. Example: root 2400, ime.bottom 900, origin
                    // y 0, height 2400 gives 1500; a hidden IME gives -1.
                    gameKeyboard = new int[] {
                            getWidth(), getHeight(),
                            insets.isVisible(WindowInsets.Type.ime())
                                    ? Math.max(0, Math.min(getHeight(),
                                            rootView.getHeight() - ime.bottom - origin[1]))
                                    : -1,
                    };
                    // Each bar inset is reduced by the gap between the surface and that window
                    // edge, with a floor of 0. Example: a top bar of 80 with the surface at y=50
                    // gives 30; a right bar of 120 with root width 2400, x 0 and width 2280 leaves
                    // a gap of 120, giving 0.
                    final int[] localInsets = new int[] {
                            getWidth(), getHeight(),
                            Math.max(0, bars.left - origin[0]),
                            Math.max(0, bars.top - origin[1]),
                            Math.max(0, bars.right - (rootView.getWidth() - origin[0] - getWidth())),
                            Math.max(0, bars.bottom - (rootView.getHeight() - origin[1] - getHeight())),
                    };
                    // Compares contents, not references, so logging happens only when the values
                    // change.
                    if (!Arrays.equals(gameSystemInsets, localInsets)) {
                        Log.i("NativeProbe",
                                "Game visible bar insets: " + Arrays.toString(localInsets));
                    }
                    gameSystemInsets = localInsets;
                }
                final DisplayCutout cutout = insets.getDisplayCutout();
                final List<Rect> rectangles =
                        cutout == null ? Collections.<Rect>emptyList()
                                : cutout.getBoundingRects();
                final int[] origin = new int[2];
                getLocationInWindow(origin);
                // Holds 2 entries plus 4 per rectangle; with no cutout it holds just the width and
                // height.
                final int[] localized = new int[2 + rectangles.size() * 4];
                localized[0] = getWidth();
                localized[1] = getHeight();
                int field = 2;
                for (final Rect rectangle : rectangles) {
                    localized[field++] = rectangle.left - origin[0];
                    localized[field++] = rectangle.top - origin[1];
                    localized[field++] = rectangle.right - origin[0];
                    localized[field++] = rectangle.bottom - origin[1];
                }
                if (!Arrays.equals(gameCutouts, localized)) {
                    Log.i("NativeProbe", "Game cutout layout: " + Arrays.toString(localized));
                }
                gameCutouts = localized;
                // SDL's applied insets are returned unchanged; the recording is only a side
                // effect.
                return applied;
            }

            @Override
            public void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
                super.onSizeChanged(width, height, previousWidth, previousHeight);
                // Requests a fresh insets pass so the arrays pick up the new size, which each one
                // stores in its first two fields.
                requestApplyInsets();
                if (GameOrientation.portraitSurface(width, height,
                        isInMultiWindowMode())) {
                    orientationLog("portrait game surface " + width + "x" + height
                            + " (requested=" + getRequestedOrientation() + ")");
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                super.surfaceCreated(holder);
                // The ready flag turns true only after SDL has handled creation. On destroy it is
                // cleared, and the frame-rate hook released, before super tears the surface down,
                // so isGameSurfaceReady never reports a surface that is going away.
                gameSurfaceReady = true;
                frameRate.surfaceCreated(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                gameSurfaceReady = false;
                frameRate.surfaceDestroyed();
                super.surfaceDestroyed(holder);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // DISPATCH_MODE_CONTINUE_ON_SUBTREE lets child views also receive the animation.
            // onProgress passes insets through untouched, and onStart refreshes gameKeyboard with
            // the same formula as onApplyWindowInsets when an IME animation begins.
            surface.setWindowInsetsAnimationCallback(
                    new WindowInsetsAnimation.Callback(
                            WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                        @Override
                        public WindowInsets onProgress(WindowInsets insets,
                                List<WindowInsetsAnimation> runningAnimations) {
                            return insets;
                        }

                        @Override
                        public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation,
                                WindowInsetsAnimation.Bounds bounds) {
                            if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
                                final WindowInsets root = surface.getRootWindowInsets();
                                // getRootWindowInsets is null while the view is detached; in that
                                // case gameKeyboard is left as it was.
                                if (root != null) {
                                    final int[] origin = new int[2];
                                    surface.getLocationInWindow(origin);
                                    final android.view.View rootView = surface.getRootView();
                                    final var ime = root.getInsets(WindowInsets.Type.ime());
                                    gameKeyboard = new int[] {
                                            surface.getWidth(), surface.getHeight(),
                                            root.isVisible(WindowInsets.Type.ime())
                                                    ? Math.max(0, Math.min(surface.getHeight(),
                                                            rootView.getHeight() - ime.bottom
                                                                    - origin[1]))
                                                    : -1,
                                    };
                                }
                            }
                            return bounds;
                        }
                    });
        }
        // Turns off the default focus highlight on the game surface and logs the value before and
        // after.
        final boolean superFocusHighlight = surface.getDefaultFocusHighlightEnabled();
        surface.setDefaultFocusHighlightEnabled(false);
        Log.i("NativeProbe", "Game surface focus highlight: " + superFocusHighlight
                + " -> " + surface.getDefaultFocusHighlightEnabled());
        return surface;
    }

    /**
     * Tallies touches into GateBridge static counters, then passes every event on unchanged.
     * Obscured-window touches count on every event, while the two flagged kinds count only on
     * ACTION_DOWN, so each gesture counts once although every event is logged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int flags = event.getFlags();
        if ((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            ++GateBridge.obscuredTouches;
        }
        // The flag bit is tested only on API 29 and later; matching events return early, so they
        // are never also counted as injected.
        final boolean injectedByAccessibility =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (flags & 0x800) != 0;
        if (injectedByAccessibility) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ++GateBridge.a11yGestureTouches;
            }
            GateBridge.logTouch(event, "a11y");
            return super.dispatchTouchEvent(event);
        }
        // Any event whose device is unknown or virtual is tallied as injected.
        if (!realDevice(event.getDeviceId())) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ++GateBridge.injectedTouches;
            }
            GateBridge.logTouch(event, "injected");
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public String[] getArguments() {
        // SDL hands these to native main; both branches pass the directory chosen by
        // gameDataDirectory.
        if (isTestScene()) {
            return new String[] { "--renderer", "sdlgpu", "--test-scene", "--data",
                    gameDataDirectory().getAbsolutePath() };
        }
        return new String[] { "--renderer", "sdlgpu", "--scene", "login", "--data",
                gameDataDirectory().getAbsolutePath() };
    }

    private File gameDataDirectory() {
        // Traced with requestedVersion null: withLegacy equals directory, and since "1453" does
        // not equal null, chosen equals withLegacy. With isTestScene false, the result is
        // files/GameData1453.
        final String requestedVersion = null;
        String directory = isTestScene() ? "GameData" : "GameData1453";
        String withLegacy = "1298".equals(requestedVersion) ? "GameData1298" : directory;
        String chosen = !"1453".equals(requestedVersion) ? withLegacy : "GameData1453";
        return new File(getFilesDir(), chosen);
    }

    /**
     * Returns the shared array, not a copy; a later insets pass replaces it rather than editing
     * it.
     */
    public int[] getGameCutouts() {
        return gameCutouts;
    }

    public int[] getGameKeyboard() {
        return gameKeyboard;
    }

    public float getGameMaximumFrameRate() {
        return frameRate.maximum();
    }

    public int[] getGameSystemInsets() {
        return gameSystemInsets;
    }

    /**
     * SDL loads these in order, by name without the lib prefix or .so suffix.
     */
    @Override
    public String[] getLibraries() {
        return new String[] { "jpeg", "openal", "ZenvilinMobile" };
    }

    /**
     * True only while the surface exists and the activity is between onResume and onPause.
     */
    public boolean isGameSurfaceReady() {
        return gameSurfaceReady && gameActivityResumed;
    }

    public boolean isVoiceForeground() { return gameActivityResumed; }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ClanSymbolBridge.PICK) {
            ClanSymbolBridge.result(this, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        keepLandscape("configuration changed");
    }

    /**
     * All file preparation happens before super.onCreate, so the directories, XDG_CONFIG_HOME and
     * installed assets are in place when SDL starts.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        RuntimeException startupProblem = null;
        try {
            final File gameDataRoot = gameDataDirectory();
            final File configRoot = new File(getFilesDir(), "config");
            if ((!gameDataRoot.isDirectory() && !gameDataRoot.mkdirs()) ||
                    (!configRoot.isDirectory() && !configRoot.mkdirs())) {
                throw new IllegalStateException("Cannot create native client directories");
            }
            try {
                // Points the native code's XDG config lookups at files/config; the true argument
                // overwrites any existing value.
                Os.setenv("XDG_CONFIG_HOME", configRoot.getAbsolutePath(), true);
            } catch (final ErrnoException exception) {
                throw new IllegalStateException("Cannot configure native client paths", exception);
            }

            // When launcher assets exist, only they are installed; otherwise the mobile UI is
            // installed, plus the rules for the GameData1453 root, which the shown settings always
            // select.
            if (!installLauncher()) {
                installMobileUI(gameDataRoot);
                if ("GameData1453".equals(gameDataRoot.getName()))
                    installMobileRules(gameDataRoot);
            }
        } catch (final RuntimeException exception) {
            startupProblem = exception;
        }

        // super.onCreate is still called because Android requires it. mBrokenLibraries is then
        // set, a blank view is installed, and a non-cancelable dialog appears whose button
        // finishes the activity. current stays null, so static entry points see no activity.
        if (startupProblem != null) {
            Log.e("ZenvilinMobile", "start-up file work failed", startupProblem);
            super.onCreate(savedInstanceState);
            SDLActivity.mBrokenLibraries = true;
            setContentView(new View(this));
            // Stays -1 if StatFs throws, and StartupStorage.message then receives -1.
            long freeBytes = -1;
            try {
                freeBytes = new StatFs(getFilesDir().getAbsolutePath()).getAvailableBytes();
            } catch (final RuntimeException ignored) {
            }
            new AlertDialog.Builder(this)
                    .setTitle("Zenvilin Mobile başlatılamadı")
                    .setMessage(StartupStorage.message(freeBytes))
                    .setCancelable(false)
                    .setPositiveButton("Kapat", (dialog, which) -> finish())
                    .show();
            return;
        }

        DeviceProfileBridge.warm();
        super.onCreate(savedInstanceState);
        // Assigned only after SDL's onCreate has returned.
        current = this;
    }

    @Override
    public void onDestroy() {
        // Voice is released before current is cleared and SDL tears down.
        partyVoice.destroy();
        if (current == this) current = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Voice, dictation and frame-rate work stop and the resumed flag clears before super, so
        // isGameSurfaceReady and isVoiceForeground return false from here on.
        partyVoice.pause();
        dictation.stop();
        frameRate.pause();
        gameActivityResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == DictationBridge.PERMISSION) {
            // Only the first result is read; an empty array, as from a cancelled request, counts
            // as denied. The two request codes are checked independently.
            dictation.permission(grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        if (requestCode == PartyVoiceBridge.PERMISSION)
            partyVoice.permission(grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume() {
        // The flag is set before super, and orientation is reasserted before frame rate and voice
        // resume.
        gameActivityResumed = true;
        super.onResume();
        keepLandscape("resume");
        frameRate.resume();
        partyVoice.resume();
    }

    @Override
    public void onStop() {
        partyVoice.stop();
        super.onStop();
    }

    public void refreshDictationPermission() {
        dictation.refreshPermission();
    }

    public void requestGameFrameRate(float fps) {
        frameRate.request(fps);
    }

    @Override
    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
        // Computes the orientation through GameOrientation and applies it on the UI thread through
        // ValueDispatchTask.
        final int orientation = GameOrientation.forSdlRequest(w, h, resizable, hint);
        orientationLog("SDL asked w=" + w + " h=" + h + " resizable=" + resizable
                + " hint=" + hint + " -> sensorLandscape");
        runOnUiThread(new ValueDispatchTask(this, orientation, 1));
    }

    public void startDictation() {
        // Party voice is disconnected before dictation starts; voiceSetMic does the reverse,
        // stopping dictation only when the mic turns on.
        partyVoice.disconnect();
        dictation.start();
    }

    public void stopDictation() {
        dictation.stop();
    }

    public int voiceBackgroundEpoch() { return partyVoice.backgroundEpoch(); }

    public void voiceConnect(String endpoint, String ticket) {
        partyVoice.connect(endpoint, ticket);
    }

    public void voiceDisconnect() { partyVoice.disconnect(); }

    public String voiceDrainLog() { return partyVoice.drainLog(); }

    public int voiceMicPermission() { return partyVoice.permissionState(); }

    public int voiceMicState() { return partyVoice.micState(); }

    public String voiceParticipants() { return partyVoice.participants(); }

    public void voiceRequestMicPermission() { partyVoice.requestPermission(); }

    public void voiceSetMemberGain(String member, float gain) {
        partyVoice.memberGain(member, gain);
    }

    public void voiceSetMic(boolean active) {
        // Turning the mic off leaves dictation untouched.
        if (active) dictation.stop();
        partyVoice.mic(active);
    }

    public void voiceSetMuted(String member, boolean muted) {
        partyVoice.muted(member, muted);
    }

    public void voiceSetVolume(float volume) { partyVoice.volume(volume); }

    public String voiceSpeaking() { return partyVoice.speaking(); }

    public int voiceState() { return partyVoice.state(); }
}
