/*
 * Checks gateAttest, which answers with three strings. A new key gives "chain" with the Base64
 * leaf and next certificate. A key already stored gives "key" with a key digest and a signature.
 * Failure gives "error", a reason and "final". setUp installs AndroidKeyStoreProvider before
 * building the activity, and tearDown removes it again.
 */
package org.zenvilin.nativeprobe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.zenvilin.nativeprobe.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GateAttestTest {
    @Before public void setUp() {
        AndroidKeyStoreProvider.install();
        Robolectric.buildActivity(NativeProbeActivity.class).setup();
    }

    @After public void tearDown() { Security.removeProvider(AndroidKeyStoreProvider.NAME); }

    /**
     * Decodes one Base64 DER certificate from the answer.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * Plain subarray search; getExtensionValue returns a DER-wrapped octet string, so the
     * challenge is looked for inside it, not compared whole.
     */
    private static boolean contains(byte[] haystack, byte[] needle) {
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) return true;
        }
        return false;
    }

    @Test
    public void freshKeyGivesChainThenStoredKeySignsUntilRetry() throws Exception {
        byte[] challenge = "challenge-1".getBytes(UTF_8);
        String[] first = NativeProbeActivity.gateAttest(challenge, false);
        assertEquals(3, first.length);
        assertEquals("chain", first[0]);
        X509Certificate leaf = cert(first[1]);
        // The leaf must verify under the second certificate's key, so the answer is a chain in
        // leaf-first order.
        leaf.verify(cert(first[2]).getPublicKey());
        // The challenge bytes must appear inside the leaf's extension under this OID.
        assertTrue(contains(leaf.getExtensionValue("1.3.6.1.4.1.11129.2.1.17"), challenge));

        byte[] next = "challenge-2".getBytes(UTF_8);
        // Without retry the stored key is reused: the answer carries the Base64 SHA-256 of the
        // leaf's encoded public key and a Base64 ECDSA signature over the new challenge.
        String[] reused = NativeProbeActivity.gateAttest(next, false);
        assertEquals("key", reused[0]);
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(leaf.getPublicKey().getEncoded())), reused[1]);
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(leaf.getPublicKey());
        check.update(next);
        assertTrue(check.verify(Base64.getDecoder().decode(reused[2])));

        // With retry set a new key is made, so the leaf's public key changes.
        String[] fresh = NativeProbeActivity.gateAttest(next, true);
        assertEquals("chain", fresh[0]);
        assertNotEquals(leaf.getPublicKey(), cert(fresh[1]).getPublicKey());
    }

    @Test
    public void attestErrorsWithoutKeystoreOrWithoutChallenge() {
        // No challenge: every rung gets a lone self-signed certificate, which is no chain.
        assertArrayEquals(new String[] { "error",
                "ec/tee chain=1 | rsa/tee chain=1 | ec/tee chain=1 | rsa/tee chain=1", "final" },
                NativeProbeActivity.gateAttest(null, false));
        // With the provider removed, the keystore step fails and the reason begins with the
        // exception's class name.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        String[] none = NativeProbeActivity.gateAttest("c".getBytes(UTF_8), false);
        assertEquals("error", none[0]);
        assertTrue(none[1], none[1].startsWith("keystore KeyStoreException"));
        assertEquals("final", none[2]);
    }
}
