package org.zenvilin.nativeprobe;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.libsdl.app.Api30;

final class StartupFailBridge {
    public StartupFailBridge() {}

    /**
     * Runs on a new "startup-fail" thread. BytesDispatchTask sends selector 1, like any value
     * other than 0, to sendPayload.
     */
    public static void post(byte[] json) {
        new Thread(new BytesDispatchTask(1, json), "startup-fail").start();
    }

    public static void sendPayload(byte[] body) {
        postPayload(body);
    }

    /**
     * Describes why the previous process exited. Returns "lowmem", "crash native",
     * "crash java" or "anr" (the latter three with a shortened description), or ""
     * when there is no record (API < 30, empty ActivityManager result) or the
     * reason is not one of these. ANR exits append a small main/SDLThread stack
     * excerpt when Android exposes one.
     */
    public static String lastExitReason(Context context) {
        try {
            // ApplicationExitInfo exists only from API 30 (R).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context == null) return "";
            ActivityManager am = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits =
                    Api30.processExitReasons(am, context.getPackageName());
            if (exits == null || exits.isEmpty()) return "";
            // Only the first entry returned is described.
            ApplicationExitInfo e = exits.get(0);
            int reason = e.getReason();
            if (reason == ApplicationExitInfo.REASON_LOW_MEMORY) return "lowmem";
            String name = reason == ApplicationExitInfo.REASON_CRASH_NATIVE ? "crash native"
                    : reason == ApplicationExitInfo.REASON_CRASH ? "crash java"
                    : reason == ApplicationExitInfo.REASON_ANR ? "anr" : null;
            if (name == null) return "";
            StringBuilder value = new StringBuilder(name);
            String description = e.getDescription();
            if (description != null && !description.isEmpty()) {
                value.append(": ");
                // The description is capped at 80 characters before any ANR stacks are appended.
                value.append(description.length() > 80 ? description.substring(0, 80)
                        : description);
            }
            if (reason == ApplicationExitInfo.REASON_ANR) {
                value.append(anrStacks(e));
            }
            return value.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A compact ANR excerpt from the previous exit's trace stream.
     * Keeps only the "main" and "SDLThread" stacks with up to three frames each.
     * Native frames are shortened to basename@offset.
     */
    private static String anrStacks(ApplicationExitInfo e) {
        StringBuilder out = new StringBuilder();
        try (InputStream in = e.getTraceInputStream()) {
            if (in == null) return "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            String current = null;
            int nativeFrames = 0;
            long scanned = 0;
            // Stops after 20,000 lines. The check runs after readLine, so one extra line is read
            // and discarded.
            while ((line = reader.readLine()) != null && scanned++ < 20000) {
                // Lines starting with a quote are thread headers. Each header switches the tracked
                // thread and resets the frame count.
                if (line.startsWith("\"")) {
                    current = line.startsWith("\"main\"") ? "main"
                            : line.startsWith("\"SDLThread\"") ? "SDLThread"
                            : null;
                    if (current != null) out.append(" | ").append(current).append(':');
                    nativeFrames = 0;
                    continue;
                }
                // The counter covers both "at" frames and native frames, so each thread gets at
                // most three frames in total.
                if (current == null || nativeFrames >= 3) continue;
                String frame = line.trim();
                if (frame.startsWith("at ")) {
                    frame = frame.substring(3);
                } else if (frame.startsWith("native: #")) {
                    int pcIndex = frame.indexOf(" pc ");
                    // "native: #00 pc 000000000004a2b0  /system/lib64/libc.so (BuildId: ab)"
                    // becomes module "libc.so" and offset "4a2b0". Without a '/', the whole line
                    // is taken as the module.
                    String module = frame.substring(frame.lastIndexOf('/') + 1);
                    int buildId = module.indexOf(" (BuildId");
                    if (buildId >= 0) module = module.substring(0, buildId);
                    String offset = pcIndex >= 0 ? frame.substring(pcIndex + 4).trim() : "";
                    int suffix = offset.indexOf(' ');
                    if (suffix >= 0) offset = offset.substring(0, suffix);
                    // The lookahead keeps the last digit, so "0000" becomes "0" rather than "".
                    offset = offset.replaceFirst("^0+(?=.)", "");
                    frame = module + "@" + offset;
                } else {
                    continue;
                }
                // Long Java frames are cut to 70 characters.
                if (frame.length() > 70) frame = frame.substring(0, 70);
                out.append(' ').append(frame);
                nativeFrames++;
            }
        } catch (Exception ignored) {
            // Best-effort only: the exit category alone is still useful.
        }
        return out.toString();
    }

    private static void postPayload(byte[] body) {
        postPayload("/api/startup-fail", "application/json", body);
    }

    /** Posts body to the game server's path; ClanSymbolBridge's upload goes through it too. */
    static void postPayload(String path, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            // The nativeprobe.api system property replaces the address's scheme and host.
            URL url = new URL(System.getProperty("nativeprobe.api", "https://api.example")
                    + path);
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so the body goes only to this exact endpoint.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Sends a Content-Length equal to body.length, and the body is not buffered inside the
            // connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }

            // No response content is consumed; a successful write is enough.
            connection.getResponseCode();
        } catch (Exception ignored) {
            // Best-effort: failures are ignored.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
