/*
 * Tests NativeProbeActivity.supportChat. It POSTs a question, request id and player name as JSON
 * to the chat path with a bearer token, and returns "status\nrequestId\nanswer" as UTF-8 bytes.
 * Each test starts a fresh GateTestServer and sets canned replies with reply(). After closing,
 * each test reads back the request the server captured.
 */
package org.zenvilin.nativeprobe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportChatTest {
    private static final String PATH = "/api/support/v1/chat";
    private GateTestServer server;

    @Before public void start() throws Exception { server = new GateTestServer(); }
    @After public void stop() { server.close(); }

    /**
     * Every call uses the fixed request id "r-1", question "where?" and player "Ayla"; only the
     * token varies.
     */
    private String chat(byte[] token) {
        return new String(NativeProbeActivity.supportChat(token, "r-1".getBytes(UTF_8),
                "where?".getBytes(UTF_8), "Ayla".getBytes(UTF_8)), UTF_8);
    }

    @Test
    public void chatPostsQuestionAndReturnsAnswerAndZeroesToken() throws Exception {
        server.reply(PATH, 200,
                "{\"status\":\"ok\",\"requestId\":\"r-1\",\"answer\":\"north\\nthen east\"}".getBytes(UTF_8));
        byte[] token = "secret".getBytes(UTF_8);
        // The escaped \n inside the JSON answer becomes a real newline, so the answer part may
        // itself span several lines.
        assertEquals("200\nr-1\nnorth\nthen east", chat(token));
        // After the call, all six bytes of the caller's "secret" array are zero.
        assertArrayEquals(new byte[6], token);
        GateTestServer.Request request = server.take();
        assertEquals(PATH, request.path);
        assertEquals("Bearer secret", request.authorization);
        JSONObject sent = new JSONObject(new String(request.body, UTF_8));
        assertEquals("r-1", sent.getString("requestId"));
        assertEquals("where?", sent.getString("question"));
        assertEquals("Ayla", sent.getString("playerName"));
        // The server field is "primary1453", although the helper passes no such value.
        assertEquals("primary1453", sent.getString("server"));
    }

    @Test
    public void chatGivesStatusAloneForErrorStatusAndZeroForBadReplies() {
        server.reply(PATH, 500, "{\"status\":\"ok\"}".getBytes(UTF_8));
        // A 500 status gives the status with an empty id and answer, even though the body says ok.
        assertEquals("500\n\n", chat("t".getBytes(UTF_8)));
        server.reply(PATH, 200, "not json".getBytes(UTF_8));
        // An unparseable 200 reply gives status 0 and empty fields.
        assertEquals("0\n\n", chat("t".getBytes(UTF_8)));
        // The body is 64 * 1024 + 1 = 65537 bytes of spaces, and this reply also yields "0\n\n".
        byte[] big = new byte[64 * 1024 + 1];
        java.util.Arrays.fill(big, (byte) ' ');
        server.reply(PATH, 200, big);
        assertEquals("0\n\n", chat("t".getBytes(UTF_8)));
    }
}
