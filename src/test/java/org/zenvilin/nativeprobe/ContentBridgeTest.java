/*
 * Checks the file-range fetch, whole-file hash and signature check that NativeProbeActivity offers
 * the native client, against a temporary 100-byte file. A fetch answer is the file's last-modified
 * time, a newline and the Base64 of the bytes read. Verification takes its public key from the
 * app's signing certificate, which signWithAppKey sets through the package manager shadow.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContentBridgeTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled in setUp with the values 0 to 99, so every slice has known, distinct bytes.
     */
    private final byte[] content = new byte[100];
    private File file;

    @Before public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        // The file sits at Data/packs/ui.pak so calls can pass Data as the parent and packs/ui.pak
        // as the relative path.
        file = new File(folder.newFolder("Data", "packs"), "ui.pak");
        Files.write(file.toPath(), content);
    }

    /**
     * Expected Base64 of bytes[from, to); for example, range(content, 10, 15) covers the values 10
     * to 14.
     */
    private static String range(byte[] bytes, int from, int to) {
        return Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(bytes, from, to));
    }

    @Test
    public void fetchReadsRangeUnderParentWithItsGeneration() {
        String parent = new File(folder.getRoot(), "Data").getPath();
        long generation = file.lastModified();
        assertEquals(generation + "\n" + range(content, 10, 15),
                NativeProbeActivity.contentFetch(parent, "packs/ui.pak", 10, 5, 0));
        assertEquals(generation + "\n" + range(content, 98, 100),
                NativeProbeActivity.contentFetch(parent, "packs/ui.pak", 98, 50, generation));
    }

    @Test
    public void fetchRefusesStaleGenerationBadRangeAndMissingFile() {
        String parent = new File(folder.getRoot(), "Data").getPath();
        long generation = file.lastModified();
        assertEquals(generation + "\n",
                NativeProbeActivity.contentFetch(parent, "packs/ui.pak", 0, 5, generation - 1000));
        // A negative offset and a missing file both give null rather than a generation line.
        assertNull(NativeProbeActivity.contentFetch(parent, "packs/ui.pak", -1, 5, 0));
        assertNull(NativeProbeActivity.contentFetch(parent, "packs/none.pak", 0, 5, 0));
    }

    /**
     * Gives the app one signer, a self-signed certificate over a fresh RSA key, and returns the
     * pair so its private half can sign.
     */
    private KeyPair signWithAppKey() throws Exception {
        NativeProbeActivity activity = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
        KeyPair key = GateTestServer.keyPair("RSA");
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new android.content.pm.Signature[] {
                new android.content.pm.Signature(
                        GateTestServer.certificate(key, "CN=publisher", false).getEncoded()) });
        return key;
    }

    private static byte[] sign(KeyPair key, byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    @Test
    public void hashAndVerifyAgainstAppSigner() throws Exception {
        KeyPair key = signWithAppKey();
        // Base64 of SHA-256 over the whole file, as the next assertion rebuilds it.
        String hash = NativeProbeActivity.contentHash(file.getPath());
        assertEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(content)), hash);
        assertTrue(NativeProbeActivity.contentVerify(file.getPath(), sign(key, content), hash));
    }

    @Test
    public void verifyRefusesWrongHashOrOtherSigner() throws Exception {
        KeyPair key = signWithAppKey();
        String hash = NativeProbeActivity.contentHash(file.getPath());
        byte[] signature = sign(key, content);
        assertFalse(NativeProbeActivity.contentVerify(file.getPath(), signature,
                NativeProbeActivity.contentHash(folder.newFile("other").getPath())));
        assertFalse(NativeProbeActivity.contentVerify(file.getPath(),
                sign(GateTestServer.keyPair("RSA"), content), hash));
        // A missing file hashes to the empty string instead of throwing.
        assertEquals("", NativeProbeActivity.contentHash(new File(folder.getRoot(), "none").getPath()));
    }
}
