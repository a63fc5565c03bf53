/*
 * Checks gatePost against a local GateTestServer. The answer is the HTTP status, a newline and the
 * body. The server's key must match one of the comma-separated Base64 SHA-256 pins passed in. A
 * new server is made before each test and closed after, which restores the default HTTPS trust.
 */
package org.zenvilin.nativeprobe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GatePostTest {
    private GateTestServer server;

    @Before public void start() throws Exception { server = new GateTestServer(); }
    @After public void stop() { server.close(); }

    @Test
    public void postReturnsStatusAndBodyFromPinnedServer() throws Exception {
        server.reply("/gate", 200, "{\"ok\":1}".getBytes(UTF_8));
        byte[] reply = NativeProbeActivity.gatePost(server.base + "/gate",
                "{\"q\":1}".getBytes(UTF_8), "b3RoZXI=, " + server.pin);
        assertEquals("200\n{\"ok\":1}", new String(reply, UTF_8));
        GateTestServer.Request request = server.take();
        assertEquals("application/json", request.contentType);
        assertArrayEquals("{\"q\":1}".getBytes(UTF_8), request.body);
    }

    @Test
    public void postRefusesUnpinnedPlainOrOversizedAndPassesErrorStatus() throws Exception {
        byte[] body = "{}".getBytes(UTF_8);
        // With no matching pin the answer is the bytes "PIN" instead of a status line.
        assertEquals("PIN", new String(NativeProbeActivity.gatePost(server.base + "/gate", body,
                "b3RoZXI="), UTF_8));
        // Plain http is refused with null even with a valid pin.
        assertNull(NativeProbeActivity.gatePost(server.base.replace("https", "http") + "/gate",
                body, server.pin));
        // A body one byte over 16 KiB (16,385 bytes) is refused with null.
        server.reply("/big", 200, new byte[16 * 1024 + 1]);
        assertNull(NativeProbeActivity.gatePost(server.base + "/big", body, server.pin));
        // An error status is passed through with its body rather than turned into null.
        server.reply("/busy", 503, "busy".getBytes(UTF_8));
        assertEquals("503\nbusy", new String(NativeProbeActivity.gatePost(server.base + "/busy",
                body, server.pin), UTF_8));
    }
}
