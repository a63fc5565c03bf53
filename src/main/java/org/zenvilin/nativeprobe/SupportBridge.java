/*
 * Sends one support chat question to the server's /api/support/v1/chat endpoint and packs the
 * reply into bytes for the caller. chat decodes its UTF-8 byte arguments, builds a JSON body with
 * the request id, question, player name and a fixed server value, and posts it with the token in a
 * Bearer header. Only a 200 reply is read, up to 64 KiB. The result is three newline-separated
 * fields: HTTP status, echoed request id and answer.
 */
package org.zenvilin.nativeprobe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

final class SupportBridge {
    public SupportBridge() {}

    /**
     * The Bearer token is sent only as an HTTP header, is never logged, and
     * its buffer is zeroed here once the call ends.
     */
    public static byte[] chat(byte[] token, byte[] requestId,
                              byte[] question, byte[] playerName) {
        HttpURLConnection connection = null;
        try {
            // The nativeprobe.api system property replaces the address's scheme and host.
            URL url = new URL(System.getProperty("nativeprobe.api", "https://api.example")
                    + "/api/support/v1/chat");
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a 3xx reply comes back as its status with an empty id
            // and answer.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization",
                    "Bearer " + new String(token, StandardCharsets.UTF_8));
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject request = new JSONObject();
            request.put("requestId",
                    new String(requestId, StandardCharsets.UTF_8));
            request.put("question",
                    new String(question, StandardCharsets.UTF_8));
            request.put("playerName",
                    new String(playerName, StandardCharsets.UTF_8));
            request.put("server", "primary1453");
            byte[] body = request.toString()
                    .getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends Content-Length up front instead of buffering the whole
            // body inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }

            // Any status other than 200 skips the body and is returned as-is with an empty id and
            // answer.
            int status = connection.getResponseCode();
            String answer = "";
            String responseRequestId = "";
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream input = connection.getInputStream()) {
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Checks before writing, so the limit is exact: a 65,536-byte body passes,
                        // while one more byte throws and the catch turns it into "0\n\n".
                        if (response.size() + read > 64 * 1024) {
                            throw new IOException("Response limit");
                        }
                        response.write(buffer, 0, read);
                    }
                    JSONObject json = new JSONObject(new String(
                            response.toByteArray(), StandardCharsets.UTF_8));
                    // A status other than "ok", or a missing status, requestId or answer key
                    // (getString throws JSONException), falls to the catch and reports 0 instead
                    // of 200.
                    if (!"ok".equals(json.getString("status"))) {
                        throw new IOException("Invalid response");
                    }
                    responseRequestId = json.getString("requestId");
                    answer = json.getString("answer");
                }
            }
            // Example: status 200, id abc and answer Hi give "200\nabc\nHi"; the answer may hold
            // its own newlines, so only the first two separate fields.
            return (status + "\n" + responseRequestId + "\n" + answer)
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Status 0 marks a local failure, since connection, I/O, size-limit and JSON errors
            // all end here, losing any HTTP status already read.
            return "0\n\n".getBytes(StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure, so the caller's token array is zeroed after the call
            // and cannot be reused for another request.
            Arrays.fill(token, (byte) 0);
            if (connection != null) connection.disconnect();
        }
    }
}
