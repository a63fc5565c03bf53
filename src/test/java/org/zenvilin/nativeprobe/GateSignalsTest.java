package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.MotionEvent;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GateSignalsTest {
    private NativeProbeActivity activity;

    @Before public void setUp() throws Exception {
        activity = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
        GateBridge.obscuredTouches = 0;
        GateBridge.injectedTouches = 0;
        GateBridge.a11yGestureTouches = 0;
        NativeProbeActivity.gateTouchLog();
        // The touch-line cap is per process; other test classes in this JVM may have used it up.
        java.lang.reflect.Field logged = GateBridge.class.getDeclaredField("touchLogged");
        logged.setAccessible(true);
        logged.setInt(null, 0);
    }

    private void touch(int action, int flags) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1,
                new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
                new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() },
                0, 0, 1f, 1f, 0, 0, 0, flags);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void signalsCountOverlayAndInjectedTouchesAndTagPackageAndCertificate() {
        for (int i = 0; i < 5; i++) touch(MotionEvent.ACTION_DOWN, MotionEvent.FLAG_WINDOW_IS_OBSCURED);
        List<String> tags = Arrays.asList(NativeProbeActivity.gateSignals());
        for (String tag : new String[] { "overlay-seen", "injected-input-1", "package-mismatch", "apk-cert" }) {
            assertTrue(tag + " in " + tags, tags.contains(tag));
        }
        for (int i = 0; i < 5; i++) touch(MotionEvent.ACTION_DOWN, 0);
        assertTrue(Arrays.asList(NativeProbeActivity.gateSignals()).contains("injected-input-10"));
    }

    @Test
    public void signingDigestIsBase64Sha256OfFirstSigner() throws Exception {
        assertEquals("", NativeProbeActivity.gateSigningDigest());
        byte[] certificate = GateTestServer.certificate(GateTestServer.keyPair("EC"), "CN=app", false)
                .getEncoded();
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] { new Signature(certificate) });
        assertEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(certificate)),
                NativeProbeActivity.gateSigningDigest());
    }

    @Test
    public void touchLogGivesTouchAndOrientationLinesThenNull() {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 0);
        activity.setOrientationBis(1920, 1080, false, "LandscapeLeft");
        String[] lines = NativeProbeActivity.gateTouchLog();
        assertEquals(Arrays.toString(lines), 2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("Touch injected ") && lines[0].contains("action=ACTION_DOWN"));
        assertTrue(lines[1], lines[1].startsWith("Orientation: SDL asked w=1920 h=1080"));
        assertNull(NativeProbeActivity.gateTouchLog());
    }
}
