package org.zenvilin.nativeprobe;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Content files for the native client: byte ranges, digests and signature checks. A file is
 * named as java.io.File names it: fetch() takes the directory (parent) and the path under it,
 * hash() and verify() take the file's whole path.
 */
final class ContentBridge {
    public ContentBridge() {}

    /**
     * Reads the bytes [offset, offset + limit) of path under parent, cut at the end of the file.
     * Returns "<generation>\n" followed by the Base64 of the bytes, where generation is the file's
     * current version, its last-modified time. A caller's generation other than 0 that differs
     * from it means the file changed since the caller's earlier ranges: no bytes are read, and the
     * caller learns the new generation. Null when the file cannot be read or the range is negative.
     */
    public static String fetch(String parent, String path, long offset, long limit,
            long generation) {
        if (offset < 0 || limit < 0) return null;
        final File file = new File(parent, path);
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            final long current = file.lastModified();
            if (generation != 0 && generation != current) return current + "\n";
            final byte[] bytes =
                    new byte[(int) Math.max(0, Math.min(limit, input.length() - offset))];
            input.seek(offset);
            input.readFully(bytes);
            return current + "\n" + Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 SHA-256 of the file's content, the form that verify() takes; "" on any failure. */
    public static String hash(String path) {
        try {
            return Base64.encodeToString(read(path, null), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only when the file's hash equals hash and signature is a valid SHA256withRSA or
     * SHA256withECDSA signature over the file's content by the key of the app's first signer
     * (the certificate signingDigest describes). False on any failure or without a context.
     */
    public static boolean verify(String path, byte[] signature, String hash) {
        try {
            if (signature == null || hash == null) return false;
            final java.security.cert.Certificate signer = GateBridge.signerCertificate();
            if (signer == null) return false;
            final PublicKey key = signer.getPublicKey();
            final Signature check = Signature.getInstance(
                    "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA");
            check.initVerify(key);
            final String actual = Base64.encodeToString(read(path, check), Base64.NO_WRAP);
            // Both are evaluated, so a wrong hash costs as much as a wrong signature.
            return MessageDigest.isEqual(actual.getBytes(StandardCharsets.UTF_8),
                    hash.getBytes(StandardCharsets.UTF_8)) & check.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** Streams the file once; returns its SHA-256 and feeds check, when given, the same bytes. */
    private static byte[] read(String path, Signature check) throws Exception {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(path)) {
            final byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1;) {
                digest.update(buffer, 0, read);
                if (check != null) check.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }
}
