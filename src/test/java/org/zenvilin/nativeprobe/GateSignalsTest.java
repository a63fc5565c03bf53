/*
 * Checks the tags gateSignals reports and the signing digest, against an activity whose package
 * info the shadow package manager lets the test change.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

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

    @Before public void setUp() {
        activity = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
    }

    // The touch counters and the touch log are ScreenTest's.
    @Test
    public void signalsTagPackageAndCertificate() {
        // Under Robolectric's default package and signing, both tags are expected among the
        // signals.
        List<String> tags = Arrays.asList(NativeProbeActivity.gateSignals());
        for (String tag : new String[] { "package-mismatch", "apk-cert" }) {
            assertTrue(tag + " in " + tags, tags.contains(tag));
        }
    }

    @Test
    public void signingDigestIsBase64Sha256OfFirstSigner() throws Exception {
        // With no signer set, the digest is the empty string.
        assertEquals("", NativeProbeActivity.gateSigningDigest());
        byte[] certificate = GateTestServer.certificate(GateTestServer.keyPair("EC"), "CN=app", false)
                .getEncoded();
        // Setting signingInfo on this package info changes what gateSigningDigest reads for the
        // app.
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] { new Signature(certificate) });
        // Expected value: Base64 of SHA-256 over the first signer's encoded certificate.
        assertEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(certificate)),
                NativeProbeActivity.gateSigningDigest());
    }
}
