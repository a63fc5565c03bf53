/*
 * Gathers device-integrity evidence, obtains hardware-backed key attestation, sends pinned HTTPS
 * POSTs and keeps a touch diagnostic log, all as static helpers. signals() builds its list of
 * string tags from system properties, Build fields, file checks, installed-package lookups and
 * counters that other code increments, and hands the Context-dependent checks to integrity().
 * attest() runs attestOnce() and generate() against one AndroidKeyStore alias. It either signs
 * with the key already stored there or tries key types in turn until a certificate chain of two or
 * more entries appears. post() connects through PinnedTrust, so a server is accepted only when its
 * leaf public-key hash is in the pin list, and touch lines and external lines share one
 * synchronized list that drainTouchLog() empties.
 */
package org.zenvilin.nativeprobe;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.libsdl.app.SDL;

/** Platform-API work: integrity checks, hardware key attestation and touch diagnostics. */
final class GateBridge {

    /**
     * The one KeyStore alias that every attestation pass reads, deletes and regenerates, so at
     * most one attestation key exists at a time.
     */
    private static final String ALIAS = "zenvilin_device";
    /**
     * integrity() also accepts org.zenvilin.nativeprobe, but signals() compares against this value
     * alone, so under any other package "package-mismatch" is added twice.
     */
    private static final String PACKAGE = "com.zenvilin.mobile";
    static final boolean A11Y_GESTURES_CLOSE = false;

    /**
     * 16384 bytes; a reply body longer than this makes post() return null rather than a truncated
     * body.
     */
    private static final int MAX_REPLY = 16 * 1024;
    // Signing-cert SHA-256.
    private static final String CERT_SHA256 = "a13c2a24fb8dc44cd594d6065f70e7c00ec67073fa49c3d36a2ad3877b85e2aa";
    // Counters updated from outside this class and reported by signals().
    static volatile int obscuredTouches = 0;
    /**
     * signals() reports only the highest of the 1/10/100/1000 buckets this reaches.
     */
    static volatile int injectedTouches = 0;
    /**
     * signals() copies this into a local once, so its bucket is computed from a single read.
     */
    static volatile int a11yGestureTouches = 0;

    /**
     * Hashes each signer certificate and requires every one to equal CERT_SHA256. Missing signing
     * info, an empty signer list or any exception yields false, which signals() reports as
     * "apk-cert". With a single signer the rotation history is checked, so every certificate in
     * that history must match.
     */
    private static boolean certMatches(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (pi.signingInfo == null) return false;
            android.content.pm.Signature[] signers = pi.signingInfo.hasMultipleSigners()
                    ? pi.signingInfo.getApkContentsSigners() : pi.signingInfo.getSigningCertificateHistory();
            if (signers == null || signers.length == 0) return false;
            for (android.content.pm.Signature s : signers) {
                StringBuilder hex = new StringBuilder();
                // Two lowercase hex digits per byte turn the 32-byte digest into 64 characters,
                // the same form as CERT_SHA256; Locale.ROOT keeps the digits ASCII in any locale.
                for (byte b : sha256(s.toByteArray())) hex.append(String.format(Locale.ROOT, "%02x", b));
                if (!CERT_SHA256.equals(hex.toString())) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An absent setting or a failed lookup both read as 0, so an unreadable setting counts as
     * disabled.
     */
    private static int globalInt(Context c, String key) {
        try { return Settings.Global.getInt(c.getContentResolver(), key, 0); }
        catch (Exception e) { return 0; }
    }

    // Screen readers that declare gesture capability; these are never flagged.
    private static final String[] GESTURE_ALLOWED = {
        "com.google.android.marvin.talkback",
        "com.samsung.android.accessibility.talkback",
    };

    /**
     * Appends tags to out and never removes any, so callers receive these tags mixed with their
     * own and possibly duplicated.
     */
    private static void integrity(Context ctx, List<String> out) {
        if (globalInt(ctx, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) != 0) out.add("developer-options");
        if (globalInt(ctx, Settings.Global.ADB_ENABLED) != 0) out.add("adb");

        try {
            AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am != null) {
                List<AccessibilityServiceInfo> enabled =
                    am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                // Services without gesture capability, and the listed screen readers, are skipped.
                // The break means only the first remaining service is reported, as
                // "gesture-service" followed by its "gs-" tag.
                for (AccessibilityServiceInfo s : enabled) {
                    boolean gesture = (s.getCapabilities()
                        & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0;
                    if (!gesture) continue;
                    // Without resolve info the package is empty and the tag becomes just "gs-".
                    String pkg = (s.getResolveInfo() != null && s.getResolveInfo().serviceInfo != null)
                        ? s.getResolveInfo().serviceInfo.packageName : "";
                    boolean allowed = false;
                    for (String a : GESTURE_ALLOWED) if (a.equals(pkg)) allowed = true;
                    if (allowed) continue;
                    out.add("gesture-service");
                    // Report the service's package as a lowercase alphanumeric/hyphen tag
                    // of at most 32 characters.
                    String tag = "gs-" + pkg.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
                    // For example, "com.Example.auto_tap" lowercases to "com.example.auto_tap",
                    // each run of other characters becomes one hyphen, and the 23-character tag
                    // "gs-com-example-auto-tap" is kept whole.
                    if (tag.length() > 32) tag = tag.substring(0, 32);
                    out.add(tag);
                    break;
                }
            }
        } catch (Exception e) {
            // service unavailable: contribute nothing
        }

        PackageManager pm = ctx.getPackageManager();
        // Each list adds its tag at most once because of the break; a lookup that throws counts as
        // not installed.
        for (String p : CHEAT_APPS) if (installed(pm, p)) { out.add("cheat-app"); break; }
        for (String p : ROOT_APPS) if (installed(pm, p)) { out.add("root-app"); break; }
        for (String p : CLONER_APPS) if (installed(pm, p)) { out.add("cloner-app"); break; }

        // Virtual-space: under an app cloner the data directory no longer matches
        // /data/data/<pkg> or the standard per-user path.
        String pn = ctx.getPackageName();
        // A null data directory becomes empty, which matches neither accepted form, so it is
        // reported as "virtual-space".
        String dd = ctx.getApplicationInfo().dataDir != null ? ctx.getApplicationInfo().dataDir : "";
        // Accepts /data/data/<pkg>, /data/user/<n>/<pkg> and /data/user_de/<n>/<pkg>.
        // Pattern.quote makes the dots in the package name literal. For example,
        // /data/user/10/com.zenvilin.mobile passes.
        if (!("/data/data/" + pn).equals(dd)
                && !dd.matches("/data/user(_de)?/\\d+/" + java.util.regex.Pattern.quote(pn))) {
            out.add("virtual-space");
        }

        if (!PACKAGE.equals(pn) && !"org.zenvilin.nativeprobe".equals(pn)) out.add("package-mismatch");

        try { // Xposed bridge visible to the system class loader
            // Passing false does not run the class's static initializer; catching Throwable also
            // covers linkage errors, not only ClassNotFoundException.
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            out.add("xposed"); // add Xposed to the evidence list if found
        } catch (Throwable ignored) { }
        for (StackTraceElement el : new Throwable().getStackTrace()) { // find it in the stack trace
            String cls = el.getClassName();
            // This can add "xposed" a second time after the class check, and signals() may add it
            // again through hookFramework(); tags are not deduplicated.
            if (cls.startsWith("de.robv.android.xposed") || cls.contains("LSPHooker") || cls.contains("lsposed")) {
                out.add("xposed");
                break;
            }
        }

        try {
            SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            // Only a device with neither an accelerometer nor a gyroscope is flagged here;
            // signals() applies the stricter fewSensors() test separately.
            if (sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null
                    && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                out.add("emulator-sensor");
            }
        } catch (Exception e) {
            // SensorManager unavailable: contribute nothing
        }
    }

    /** Trust manager that accepts only a server whose leaf public-key SHA-256 is in the pin list. */
    public static final class PinnedTrust implements X509TrustManager {
        /**
         * May hold several comma-separated pins, each the Base64 of a SHA-256 public-key hash.
         */
        private final String pin;
        public PinnedTrust(String pin) { this.pin = pin; }

        /**
         * The trust manager is used only on the client side, so any request to verify a client is
         * rejected.
         */
        @Override public void checkClientTrusted(X509Certificate[] c, String a) throws CertificateException {
            throw new CertificateException("client");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // An empty pin rejects every server, so post() with an empty pin can never
                // connect.
                if (chain == null || chain.length == 0 || pin.isEmpty()) throw new CertificateException("empty");
                // Only the leaf is checked: its encoded public key (the X.509 SubjectPublicKeyInfo
                // form) is hashed with SHA-256, Base64-encoded without line breaks and looked up
                // in the pin list; intermediates play no part.
                if (!pinListHas(pin, base64(sha256(chain[0].getPublicKey().getEncoded())))) {
                    throw new CertificateException("pin mismatch");
                }
            } catch (CertificateException e) {
                throw e;
            } catch (Exception e) {
                // Wrapping any other failure keeps every rejection a CertificateException, which
                // post() turns into the "PIN" reply.
                throw new CertificateException(e);
            }
        }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }

    /**
     * Same test as the Context overload below: any exception from the lookup means not installed.
     */
    private static boolean installed(PackageManager pm, String pkg) {
        try { pm.getPackageInfo(pkg, 0); return true; }
        catch (Exception e) { return false; }
    }
    private static boolean installed(Context ctx, String pkg) {
        try { ctx.getPackageManager().getPackageInfo(pkg, 0); return true; }
        catch (Exception e) { return false; }
    }

    // Exact match against a comma-separated pin list, so several pins can be listed.
    // A null or empty pin never matches.
    public static boolean pinListHas(String list, String pin) {
        if (pin == null || pin.isEmpty()) return false;
        for (String p : list.split(",")) {
            // Each entry is trimmed, so "AAA=, BBB=" with pin "BBB=" matches on the second entry.
            // MessageDigest.isEqual compares without stopping at the first differing byte.
            if (MessageDigest.isEqual(p.trim().getBytes(), pin.getBytes())) return true;
        }
        return false;
    }

    /** The hostname is not checked; the public-key pin in PinnedTrust authenticates the server. */
    static boolean acceptHostname(String host, javax.net.ssl.SSLSession session) {
        return true;
    }

    /**
     * Returns the status code, a newline and the body, e.g. "200\n{...}"; the bytes "PIN" when a
     * certificate check failed; or null for a non-HTTPS address, an oversized reply or any other
     * failure. Callers tell "PIN" apart by its missing status line.
     */
    public static byte[] post(String address, byte[] data, String pin) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(address);
            // Non-HTTPS addresses are refused before any connection is opened.
            if (!"https".equals(url.getProtocol())) return null;
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new PinnedTrust(pin)}, null);
            // NO_PROXY sends the request directly, ignoring system proxy settings.
            conn = (HttpsURLConnection)url.openConnection(java.net.Proxy.NO_PROXY);
            conn.setSSLSocketFactory(ctx.getSocketFactory());
            // The hostname is not checked; the public-key pin in PinnedTrust authenticates the server.
            conn.setHostnameVerifier(new GateHostnameVerifier());
            // Redirects are not followed, so a 3xx status and its body come back to the caller as
            // they are.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // A fixed length means data must be non-null; a null would throw here and end up as a
            // null return.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream os = conn.getOutputStream()) { os.write(data); }
            int status = conn.getResponseCode();
            // Statuses of 400 and above read the error stream, which can be null; the reply is
            // then just the status line.
            java.io.InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (is != null) {
                try (java.io.InputStream s = is) {
                    byte[] buf = new byte[2048];
                    int n;
                    while ((n = s.read(buf)) != -1) {
                        // Checked before writing: a 16384-byte body fits, but one more byte
                        // returns null.
                        if (body.size() + n > MAX_REPLY) return null;
                        body.write(buf, 0, n);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write((status + "\n").getBytes("UTF-8"));
            out.write(body.toByteArray());
            return out.toByteArray();
        } catch (Exception e) {
            // A pin mismatch surfaces as a CertificateException somewhere in the
            // cause chain; it is reported as "PIN".
            Throwable t = e;
            while (t != null) {
                if (t instanceof java.security.cert.CertificateException) {
                    try { return "PIN".getBytes("UTF-8"); } catch (Exception ignored) { return null; }
                }
                t = t.getCause();
            }
            return null;
        } finally {
            // Runs on every path, including the early null returns inside the try.
            if (conn != null) conn.disconnect();
        }
    }

    // --- survey helpers -----------------------------------------------------

    private static String prop(String key) {
        // Reads system properties through reflection on the non-public SystemProperties class; an
        // unset key or any reflection failure gives an empty string.
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Object r = sp.getMethod("get", String.class).invoke(null, key);
            return r == null ? "" : r.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // Reads roughly the first limit bytes of a file as UTF-8; empty on any error.
    private static String readText(String path, int limit) {
        // Reads 8 KiB chunks until the total reaches limit, so the result can be up to 8191 bytes
        // longer than limit. A multibyte character cut at the end decodes as a replacement
        // character.
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (all.size() < limit && (n = in.read(buf)) > 0) all.write(buf, 0, n);
            return all.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the haystack is lowercased, so needles must already be lowercase; "BlueStacks" in the
     * haystack matches "bluestacks".
     */
    private static boolean has(String haystack, String... needles) {
        String h = haystack.toLowerCase(Locale.ROOT);
        for (String n : needles) if (h.contains(n)) return true;
        return false;
    }

    /**
     * Four checks in order: known vendor names in build properties, vendor-specific properties,
     * vendor files, then vendor packages. The first hit returns true, and the package check is
     * skipped when SDL has no context.
     */
    private static boolean cloudPhone() {
        if (has(prop("ro.product.model") + " " + prop("ro.product.brand") + " "
                + prop("ro.product.manufacturer") + " " + prop("ro.build.display.id") + " "
                + prop("ro.build.host") + " " + prop("ro.product.name") + " "
                + Build.FINGERPRINT,
                "ugphone", "redfinger", "ldcloud", "vmos", "cloudphone", "cloud phone",
                "armcloud", "duoduo", "multidroid", "bluestacks", "x8sandbox")) return true;
        // Any non-empty cloud/virtual-phone property is a signature.
        for (String k : new String[] { "ro.vmos.simplest.rom", "ro.redfinger.version",
                "persist.sys.cloud.phone", "ro.boot.cloudphone", "ro.ugphone.version" }) {
            if (!prop(k).isEmpty()) return true;
        }
        for (String p : new String[] { "/system/bin/vmos", "/data/local/vmos", "/system/lib/libvmos.so",
                "/system/xbin/redfinger", "/data/redfinger" }) {
            if (new java.io.File(p).exists()) return true;
        }
        Context ctx = SDL.getContext();
        if (ctx != null) for (String p : new String[] { "com.redfinger.app", "com.redfinger.global",
                "com.ugphone.app", "com.vmos.pro", "com.vmos.app", "com.ldmnq.launcher3",
                "com.android.ld.appstore" }) if (installed(ctx, p)) return true;
        return false;
    }

    private static boolean fridaMaps() {
        // 4 << 20 is 4 MiB of the process's memory map, searched case-insensitively for
        // instrumentation-toolkit names.
        return has(readText("/proc/self/maps", 4 << 20), "frida", "gadget", "gum-js-loop", "linjector");
    }

    // Xposed/LSPosed/Riru/Zygisk evidence: framework classes, mapped libraries,
    // hook classes on the stack, and framework files on disk.
    private static boolean hookFramework() {
        for (String c : new String[] { "de.robv.android.xposed.XposedBridge",
                "de.robv.android.xposed.XC_MethodHook", "org.lsposed.lspd.core.Main" }) {
            // Uses this class's own loader, unlike integrity(), which asks the system class
            // loader.
            try { Class.forName(c, false, GateBridge.class.getClassLoader()); return true; }
            catch (Throwable ignored) { }
        }
        String maps = readText("/proc/self/maps", 4 << 20);
        if (has(maps, "xposed", "lspd", "lsposed", "edxp", "zygisk", "riru", "substrate", "sandhook")) return true;
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            if (has(el.getClassName(), "xposed", "lsposed")) return true;
        }
        for (String p : new String[] { "/system/framework/XposedBridge.jar", "/data/adb/lspd",
                "/data/adb/riru", "/data/adb/zygisk" }) {
            if (new java.io.File(p).exists()) return true;
        }
        return false;
    }

    /**
     * A missing SensorManager, fewer than three sensors in total, or no accelerometer all count as
     * too few; an exception counts as not too few.
     */
    private static boolean fewSensors(Context ctx) {
        try {
            SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null) return true;
            List<Sensor> all = sm.getSensorList(Sensor.TYPE_ALL);
            return all.size() < 3 || sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null;
        } catch (Exception e) {
            return false;
        }
    }

    private static final String[] CHEAT_APPS = { // cheat, patching and auto-clicker tools
        "catch_.me_.if_.you_.can_", "com.cih.game_cih", "cn.mc.sq", "org.sbtools.gamehack",
        "com.zune.gamekiller", "cn.maocai.gamekiller", "com.huluxia.gametools", "com.xmodgame",
        "cn.chinamobile.cmss.gamehelper", "com.chelpus.lackypatch", "com.dimonvideo.luckypatcher",
        "com.android.vending.billing.InAppBillingService.LUCK", "com.forpda.lp", "com.gmd.speedtime",
        "com.sbgamehacker", "idv.aqua.bulldog", "com.truedevelopersstudio.automatictap.autoclicker"};
    private static final String[] ROOT_APPS = { // root managers and hook frameworks
        "com.topjohnwu.magisk", "io.github.vvb2060.magisk", "io.github.huskydg.magisk",
        "me.weishu.kernelsu", "me.bmax.apatch", "eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.noshufou.android.su", "com.kingroot.kinguser", "de.robv.android.xposed.installer",
        "org.lsposed.manager", "org.meowcat.edxposed.manager", "com.solohsu.android.edxp.manager"};
    private static final String[] CLONER_APPS = { // app cloners and virtual spaces
        "com.lbe.parallel.intl", "com.parallel.space.lite", "com.parallel.space.pro",
        "io.va.exposed", "io.va.exposed64", "com.vmos.pro", "com.vmos.app",
        "com.excelliance.dualaid", "com.ludashi.dualspace", "com.dualspace.multispace.android",
        "com.trendmicro.tmas", "com.oasisfeng.island", "com.applisto.appcloner"};

    // --- attestation --------------------------------------------------------

    private static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        // A new MessageDigest on each call keeps the helper usable from any thread, as digest
        // instances are not thread-safe.
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
    private static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Appends entries such as "sign KeyStoreException/ProviderException: msg", separated by " | ".
     * When the exception has no message the cause's message is used, cut to 60 characters.
     */
    private static void note(StringBuilder log, String label, Throwable e) {
        if (log.length() > 0) log.append(" | ");
        log.append(label).append(' ').append(e.getClass().getSimpleName());
        Throwable cause = e.getCause();
        if (cause != null && cause != e) {
            log.append('/').append(cause.getClass().getSimpleName());
        }
        String msg = e.getMessage();
        if (msg == null && cause != null) msg = cause.getMessage();
        if (msg != null) {
            if (msg.length() > 60) msg = msg.substring(0, 60);
            log.append(": ").append(msg);
        }
    }

    /**
     * Returns {"key", fingerprint, signature}, {"chain", cert...}, or
     * {"error", reason, "final"} when both passes fail.
     */
    public static String[] attest(byte[] challenge, boolean retry) {
        // Two passes share one log. The second forces retry, so any stored key is deleted and a
        // fresh one is generated with this challenge. A 400 ms pause separates the passes, and an
        // interrupt there is swallowed.
        StringBuilder log = new StringBuilder();
        for (int pass = 0; pass < 2; pass++) {
            String[] hit = attestOnce(challenge, retry || pass > 0, log);
            if (hit != null) return hit;
            if (pass == 0) try { Thread.sleep(400); } catch (InterruptedException ignored) { }
        }

        // The combined log is cut to 190 characters; an empty log becomes a generic reason.
        String reason = log.length() > 190 ? log.substring(0, 190) : log.toString();
        return new String[] { "error", reason.isEmpty() ? "key attestation failed" : reason, "final" };
    }

    /** One generation pass. Null = nothing usable (reason logged); else {kind,payload...}. */
    private static String[] attestOnce(byte[] challenge, boolean retry, StringBuilder log) {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
        } catch (Throwable e) {
            note(log, "keystore", e);
            return null;
        }

        // An existing key is reused: sign the challenge with it instead of regenerating.
        // Anything unusable (missing entry, sign failure) falls through to delete.
        try {
            // With retry the stored key is discarded, so the reuse branch below is skipped and the
            // result is always a freshly generated chain or null.
            if (retry && ks.containsAlias(ALIAS)) ks.deleteEntry(ALIAS);
            // The reuse branch returns no certificates, only the Base64 SHA-256 of the stored
            // public key and a signature over the challenge. The signature algorithm follows the
            // stored key's algorithm: RSA gives SHA256withRSA, anything else SHA256withECDSA.
            if (ks.containsAlias(ALIAS)) {
                Certificate leaf0 = ks.getCertificate(ALIAS);
                KeyStore.Entry held = ks.getEntry(ALIAS, null);
                if (leaf0 != null && held instanceof KeyStore.PrivateKeyEntry) {
                    boolean rsa = "RSA".equals(leaf0.getPublicKey().getAlgorithm());
                    Signature s = Signature.getInstance(rsa ? "SHA256withRSA" : "SHA256withECDSA");
                    s.initSign(((KeyStore.PrivateKeyEntry) held).getPrivateKey());
                    s.update(challenge);
                    String fp = base64(sha256(leaf0.getPublicKey().getEncoded()));
                    return new String[] { "key", fp, base64(s.sign()) };
                }
            }
        } catch (Throwable e) {
            note(log, "sign", e);
        }

        // Generation always starts from an empty alias, whatever the reuse step left behind.
        try { if (ks.containsAlias(ALIAS)) ks.deleteEntry(ALIAS); } catch (Throwable ignored) { }
        Context gactx = SDL.getContext();
        // Without an SDL context StrongBox is treated as absent and only the two TEE rungs are
        // tried.
        boolean hasSB = gactx != null
                && gactx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        // [algo, security] rungs: EC/StrongBox first when available, then TEE keys.
        String[][] rungs = hasSB ? new String[][] { {"ec", "sb"}, {"ec", "tee"}, {"rsa", "tee"} }
                                 : new String[][] { {"ec", "tee"}, {"rsa", "tee"} };
        // Each rung generates a key and reads its chain. A chain of two or more is returned as
        // "chain" followed by each certificate as Base64 DER, in the keystore's order. A shorter
        // chain is logged, e.g. "ec/tee chain=1", deleted, and the next rung is tried.
        for (String[] rung : rungs) {
            String tag = rung[0] + "/" + rung[1];
            try {
                generate(challenge, rung[0].equals("rsa"), rung[1].equals("sb"));
                Certificate[] arr = ks.getCertificateChain(ALIAS);
                if (arr != null && arr.length >= 2) {
                    String[] out = new String[1 + arr.length];
                    out[0] = "chain";
                    for (int i = 0; i < arr.length; i++) out[1 + i] = base64(arr[i].getEncoded());
                    return out;
                }
                if (log.length() > 0) log.append(" | ");
                log.append(tag).append(" chain=").append(arr == null ? 0 : arr.length);
            } catch (Throwable e) {
                note(log, tag, e);
                // Clearing the alias after a failure lets the next rung generate into an empty
                // slot.
                try { if (ks.containsAlias(ALIAS)) ks.deleteEntry(ALIAS); } catch (Throwable ignored) { }
                continue;
            }

            try { ks.deleteEntry(ALIAS); } catch (Throwable ignored) { }
        }

        return null;
    }

    private static void generate(byte[] challenge, boolean rsa, boolean strongBox)
            throws java.security.InvalidAlgorithmParameterException,
            java.security.NoSuchAlgorithmException,
            java.security.NoSuchProviderException {
        // Builds a sign-only key with SHA-256 and the attestation challenge: RSA 2048 with
        // exponent 65537 and PKCS#1 padding, or EC on P-256. Unchecked keystore errors, such as
        // StrongBox being unavailable, also propagate and are caught as Throwable by attestOnce().
        KeyGenParameterSpec.Builder b = new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_SIGN)
                .setDigests("SHA-256")
                .setAttestationChallenge(challenge);
        if (rsa) b.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                  .setSignaturePaddings("PKCS1");
        else     b.setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"));
        if (strongBox) b.setIsStrongBoxBacked(true);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(rsa ? "RSA" : "EC", "AndroidKeyStore");
        kpg.initialize(b.build());
        kpg.generateKeyPair();
    }

    // --- touch diagnostics --------------------------------------------------
    // Logs the first TOUCH_LOG_MAX non-move touch events with their input-device details.

    private static final int TOUCH_LOG_MAX = 20;
    /**
     * Counts lines logged over the process lifetime; drainTouchLog() does not reset it, so after
     * 20 logged events no further touches are recorded.
     */
    private static int touchLogged = 0;
    private static final ArrayList<String> touchLog = new ArrayList<>();

    public static void logTouch(MotionEvent ev, String phase) {
        int masked = ev.getActionMasked();
        if (masked == MotionEvent.ACTION_MOVE) return; // downs/ups only
        if (touchLogged >= TOUCH_LOG_MAX) return;
        try {
            // Malformed batches must not throw out of the view's own event dispatch.
            int i = Math.min(Math.max(ev.getActionIndex(), 0), ev.getPointerCount() - 1);
            InputDevice d = InputDevice.getDevice(ev.getDeviceId());
            // Non-printable or non-ASCII characters become '?' and single quotes become double
            // quotes, so the quoted name stays one clean field.
            String name = d == null ? "null" : "'" + String.valueOf(d.getName()).replaceAll("[^\\x20-\\x7e]", "?").replace('\'', '"') + "'";
            String virt = d == null ? "null" : String.valueOf(d.isVirtual());
            // isExternal() needs API 29 (Q); older releases report "null".
            String ext = d == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    ? "null" : String.valueOf(d.isExternal());
            String line = String.format(Locale.ROOT,
                    "Touch %s %d/%d: mfr=%s model=%s dev=%d name=%s virtual=%s external=%s src=0x%x flags=0x%x tool=%d action=%s ptr=%d x=%.0f y=%.0f t=%d",
                    phase, touchLogged + 1, TOUCH_LOG_MAX,
                    android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                    ev.getDeviceId(), name, virt, ext,
                    ev.getSource(), ev.getFlags(), ev.getToolType(i),
                    MotionEvent.actionToString(masked),
                    ev.getPointerCount(), ev.getX(i), ev.getY(i), ev.getEventTime());
            // Incremented only after formatting succeeds, so a failed event does not use up one of
            // the 20 slots.
            touchLogged++;
            synchronized (touchLog) { touchLog.add(line); }
        } catch (RuntimeException ignored) { }
    }

    // Appends an externally produced line to the same log as the touch lines.
    public static void logLine(String line) {
        // Not counted against TOUCH_LOG_MAX; these lines accumulate until the next drain.
        synchronized (touchLog) { touchLog.add(line); }
    }

    /**
     * Returns null when empty, otherwise every pending line in insertion order, and clears the
     * list under the same lock so no line is returned twice.
     */
    public static String[] drainTouchLog() {
        synchronized (touchLog) {
            if (touchLog.isEmpty()) return null;
            String[] r = touchLog.toArray(new String[0]);
            touchLog.clear();
            return r;
        }
    }

    /**
     * Base64 SHA-256 of the first signer's whole DER certificate, or an empty string on any
     * failure; a different encoding from the hex digest certMatches() compares.
     */
    public static String signingDigest() {
        try {
            Certificate cert = signerCertificate();
            if (cert == null) return "";
            return base64(sha256(cert.getEncoded()));
        } catch (Throwable t) {
            return "";
        }
    }

    /** The app's first signer's certificate; null without a context or a signer. */
    static Certificate signerCertificate() throws Exception {
        Context ctx = SDL.getContext();
        if (ctx == null) return null;
        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_SIGNING_CERTIFICATES);
        if (pi.signingInfo == null) return null;
        android.content.pm.Signature[] signers = pi.signingInfo.hasMultipleSigners()
                ? pi.signingInfo.getApkContentsSigners() : pi.signingInfo.getSigningCertificateHistory();
        if (signers == null || signers.length == 0) return null;
        // Parses the signer's raw bytes as an X.509 certificate so getEncoded() can supply the DER
        // form.
        return java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signers[0].toByteArray()));
    }

    /**
     * Tags are appended in a fixed order and never deduplicated, so a repeated check such as the
     * package or Xposed tests can yield the same tag twice.
     */
    public static String[] signals() {
        List<String> out = new ArrayList<>();

        String hw = Build.HARDWARE + " " + prop("ro.hardware") + " " + Build.BOARD;
        // Any of these QEMU-related properties being set marks the device as running under QEMU.
        boolean qemu = "1".equals(prop("ro.kernel.qemu")) || "1".equals(prop("ro.boot.qemu"))
                || !prop("ro.kernel.android.qemud").isEmpty();
        if (qemu) {
            out.add("emulator-qemu");
        }
        // Substring matching on the lowercased text, so "x86" or "andy" anywhere in the hardware,
        // ro.hardware or board names is enough.
        if (has(hw, "goldfish", "ranchu", "vbox", "nox", "ttvm", "andy", "ldplayer", "x86")) {
            out.add("emulator-hardware");
        }
        String fp = Build.FINGERPRINT;
        if (fp.startsWith("generic") || fp.startsWith("unknown")
                || has(Build.MODEL + " " + Build.PRODUCT + " " + Build.DEVICE,
                        "sdk_gphone", "emulator", "android sdk built for", "google_sdk", "vbox86", "simulator")) {
            out.add("emulator-build");
        }
        for (String p : new String[] { "/dev/qemu_pipe", "/dev/socket/qemud", "/dev/goldfish_pipe",
                "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/qemu-props" }) {
            if (new java.io.File(p).exists()) {
                out.add("emulator-file");
                break;
            }
        }

        for (String p : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                "/system/sbin/su", "/vendor/bin/su", "/data/local/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/app/Superuser.apk" }) {
            if (new java.io.File(p).exists()) {
                out.add("su");
                break;
            }
        }
        for (String p : new String[] { "/sbin/.magisk", "/data/adb/magisk", "/data/adb/modules",
                "/cache/.disable_magisk", "/dev/.magisk.unblock" }) {
            if (new java.io.File(p).exists()) {
                out.add("magisk");
                break;
            }
        }

        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            out.add("test-keys");
        }
        if ("1".equals(prop("ro.debuggable")) || "0".equals(prop("ro.secure"))) {
            out.add("debuggable-rom");
        }
        if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) {
            out.add("debugger");
        }

        Context ctx = SDL.getContext();
        if (ctx != null && (ctx.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            out.add("app-debuggable");
        }

        if (ctx != null) {
            integrity(ctx, out);
        }

        // At least 5 obscured touches are needed before an overlay is reported.
        if (GateBridge.obscuredTouches >= 5) {
            out.add("overlay-seen");
        }
        // Only the highest bucket is added; for example, 250 injected touches yields
        // "injected-input-100".
        if (GateBridge.injectedTouches >= 1000) {
            out.add("injected-input-1000");
        } else if (GateBridge.injectedTouches >= 100) {
            out.add("injected-input-100");
        } else if (GateBridge.injectedTouches >= 10) {
            out.add("injected-input-10");
        } else if (GateBridge.injectedTouches >= 1) {
            out.add("injected-input-1");
        }

        if (cloudPhone()) {
            out.add("cloud-phone");
        }

        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                out.add("abi-x86");
                break;
            }
        }
        if (fridaMaps()) {
            out.add("frida-maps");
        }

        if (hookFramework()) {
            out.add("xposed");
        }
        if (ctx != null) {
            if (fewSensors(ctx)) {
                out.add("sensors-few");
            }
            if (!PACKAGE.equals(ctx.getPackageName())) {
                out.add("package-mismatch");
            }
            if (!certMatches(ctx)) {
                out.add("apk-cert");
            }
        }
        // Magnitude of gesture injection seen by the accessibility stream,
        // reported as the largest threshold of 1/10/100/1000 reached.
        int a11y = GateBridge.a11yGestureTouches;
        if (a11y > 0) {
            int t = 1;
            // Trace for 250: i=1 sets t=10, i=10 sets t=100, i=100 fails since 1000 > 250, and i
            // becomes 1000 to end the loop, giving "a11y-gesture-100". A count of 5 gives 1, and
            // 5000 stops at 1000.
            for (int i = 1; i < 1000; i *= 10) if (i * 10 <= a11y) t = i * 10;
            out.add("a11y-gesture-" + t);
        }
        return out.toArray(new String[0]);
    }
}
