/*
 * Checks the image-pick and upload paths that NativeProbeActivity's static entry points offer the
 * native client. A shadow replaces the bridge's native callback and records each byte array it is
 * given. The pick test drives the started chooser intent and the activity result by hand. The
 * upload test reads the posted request off a local GateTestServer.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ClanSymbolTest.ShadowClanSymbolBridge.class)
public class ClanSymbolTest {
    /** Takes the native client's callback. */
    @Implements(ClanSymbolBridge.class)
    public static class ShadowClanSymbolBridge {
        /**
         * Static because the shadowed method is static; setUp clears it so each test sees only its
         * own callbacks.
         */
        static final List<byte[]> picked = new ArrayList<>();

        @Implementation
        protected static void nativePicked(byte[] image) { picked.add(image); }
    }

    private ActivityController<NativeProbeActivity> controller;

    @Before public void setUp() {
        ShadowClanSymbolBridge.picked.clear();
        // setup() drives a fresh activity through create, start and resume before each test.
        controller = Robolectric.buildActivity(NativeProbeActivity.class).setup();
    }

    @Test
    public void pickOpensImagePickerAndResultHandsImageToNative() {
        NativeProbeActivity.clanSymbolPick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(7141, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());

        Uri image = Uri.parse("content://media/picked/1");
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        // The shadow content resolver serves these seven bytes for the URI, so the result handler
        // reads exactly them and the arrays can be compared byte for byte.
        shadowOf(controller.get().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
        // The same request code with RESULT_OK and the URI as data is expected to give one
        // callback carrying the whole image.
        controller.get().onActivityResult(7141, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, ShadowClanSymbolBridge.picked.size());
        assertArrayEquals(png, ShadowClanSymbolBridge.picked.get(0));
    }

    @Test
    public void cancelledPickHandsNothingAndNoActivityOpensNothing() {
        // A cancelled result with no data intent still calls native once, with an empty array
        // rather than no call.
        controller.get().onActivityResult(7141, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new byte[0], ShadowClanSymbolBridge.picked.get(0));
        NativeProbeActivity activity = controller.get();
        controller.destroy();
        // After destroy the static pick has no activity to start the chooser from, so nothing is
        // recorded on the old one.
        NativeProbeActivity.clanSymbolPick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void uploadPostsTheBytesOnAWorkerThread() throws Exception {
        try (GateTestServer server = new GateTestServer()) {
            byte[] symbol = { 1, 2, 3, 4, 5 };
            NativeProbeActivity.clanSymbolUpload(symbol);
            // The post runs off the calling thread, so take() waits up to ten seconds for it;
            // closing the server restores the default HTTPS trust and clears the API setting.
            GateTestServer.Request request = server.take();
            assertEquals("/api/clan/symbol", request.path);
            assertArrayEquals(symbol, request.body);
        }
    }
}
