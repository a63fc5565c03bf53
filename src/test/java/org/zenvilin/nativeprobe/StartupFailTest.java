/*
 * Tests NativeProbeActivity's startup-failure reporting against a local GateTestServer and
 * Robolectric's shadow ActivityManager. startupFailPost sends a JSON body to the server.
 * startupFailExitReason turns the most recently recorded ApplicationExitInfo into one summary
 * line. Each exit-reason test builds the activity first, so a context exists for the package name
 * and the ActivityManager that the exit helper writes to.
 */
package org.zenvilin.nativeprobe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartupFailTest {
    @Test
    public void postSendsBodyOnItsOwnThread() throws Exception {
        try (GateTestServer server = new GateTestServer()) {
            // The latch keeps the server's reply pending until it is counted down. If the post
            // waited for the reply on the calling thread, the test would stall before reaching
            // countDown.
            server.hold = new CountDownLatch(1);
            byte[] body = "{\"stage\":\"sdl\"}".getBytes(UTF_8);
            // Returns while the server still holds its reply.
            NativeProbeActivity.startupFailPost(body);
            GateTestServer.Request request = server.take();
            // The latch is released only after the request has been taken, so the held reply can
            // finish before the server closes.
            server.hold.countDown();
            assertEquals("/api/startup-fail", request.path);
            assertEquals("application/json", request.contentType);
            assertArrayEquals(body, request.body);
        }
    }

    /**
     * The process name is set to the package name so the exit counts as this app's own. The trace
     * stream is attached only when a trace is given, so calls passing null record an exit with a
     * description alone.
     */
    private static void exit(Context context, int reason, String description, String trace) {
        ApplicationExitInfoBuilder builder = ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(context.getPackageName()).setReason(reason).setDescription(description);
        if (trace != null) builder.setTraceInputStream(new ByteArrayInputStream(trace.getBytes(UTF_8)));
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .addApplicationExitInfo(builder.build());
    }

    @Test
    public void exitReasonDescribesAnrWithMainAndSdlStacks() {
        Context context = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
        exit(context, ApplicationExitInfo.REASON_ANR, "Input dispatching timed out",
                "\"main\" prio=5 tid=1 Native\n"
                + "  native: #00 pc 000000000004a2b0  /system/lib64/libc.so (BuildId: ab)\n"
                + "  at android.os.MessageQueue.nativePollOnce(Native method)\n"
                + "  at android.os.Looper.loop(Looper.java:1)\n"
                + "  at android.app.ActivityThread.main(ActivityThread.java:1)\n"
                + "\"Binder:1\" prio=5 tid=2\n  at x.Y.z(Y.java:1)\n"
                + "\"SDLThread\" prio=5 tid=3\n  native: #00 pc 0000  /data/app/libmain.so\n");
        // Trace reduction, from the input above: the native frame "pc 000000000004a2b0
        // /system/lib64/libc.so" becomes "libc.so@4a2b0", with leading zeros and the path dropped.
        // Only the first two "at" frames of main are kept, without "at", so ActivityThread.main is
        // left out. The Binder thread is omitted, "pc 0000" becomes "@0", and sections are joined
        // by " | ".
        assertEquals("anr: Input dispatching timed out | main: libc.so@4a2b0"
                + " android.os.MessageQueue.nativePollOnce(Native method)"
                + " android.os.Looper.loop(Looper.java:1) | SDLThread: libmain.so@0",
                NativeProbeActivity.startupFailExitReason());
    }

    @Test
    public void exitReasonNamesOtherKindsOrNothing() {
        Context context = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
        // With no exit recorded yet, the summary is the empty string.
        assertEquals("", NativeProbeActivity.startupFailExitReason());
        exit(context, ApplicationExitInfo.REASON_LOW_MEMORY, "killed", null);
        assertEquals("lowmem", NativeProbeActivity.startupFailExitReason());
        String longText = "x".repeat(100);
        exit(context, ApplicationExitInfo.REASON_CRASH_NATIVE, longText, null);
        // The 100-character description is cut to its first 80 characters.
        assertEquals("crash native: " + longText.substring(0, 80), NativeProbeActivity.startupFailExitReason());
        exit(context, ApplicationExitInfo.REASON_CRASH, "java.lang.IllegalStateException", null);
        assertEquals("crash java: java.lang.IllegalStateException", NativeProbeActivity.startupFailExitReason());
        exit(context, ApplicationExitInfo.REASON_USER_REQUESTED, "swiped", null);
        // A user-requested exit gives "" even though crash exits were recorded earlier, so only
        // the newest exit is summarised.
        assertEquals("", NativeProbeActivity.startupFailExitReason());
    }
}
