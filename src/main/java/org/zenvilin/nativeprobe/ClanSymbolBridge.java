package org.zenvilin.nativeprobe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Clan symbol: picks an image for the native client and uploads the symbol it builds from it. */
final class ClanSymbolBridge {
    /** Request code of the image picker. NativeProbeActivity routes its result to result(). */
    static final int PICK = 7141;

    public ClanSymbolBridge() {}

    /**
     * Opens the picker on the UI thread. ActivityDispatchTask sends selector 0 to pickSync.
     * Without an activity nothing happens.
     */
    public static void pick(NativeProbeActivity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new ActivityDispatchTask(activity, 0));
    }

    public static void pickSync(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, PICK);
        } catch (ActivityNotFoundException missing) {
            // No picker on the device: reported like a cancelled pick.
            nativePicked(new byte[0]);
        }
    }

    /**
     * Hands the picked image's bytes to the native client. A cancelled pick, a missing image or
     * a read failure hands over an empty array, so the native client always hears back.
     */
    public static void result(Activity activity, int resultCode, Intent data) {
        byte[] image = new byte[0];
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try (InputStream input =
                    activity.getContentResolver().openInputStream(data.getData())) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, read);
                }
                image = bytes.toByteArray();
            } catch (Exception unreadable) {
                image = new byte[0];
            }
        }
        nativePicked(image);
    }

    /**
     * Runs on a new "clan-symbol" thread. BytesDispatchTask sends selector 0 to uploadSync.
     */
    public static void upload(byte[] bytes) {
        new Thread(new BytesDispatchTask(0, bytes), "clan-symbol").start();
    }

    /** Posts the symbol the native client built, as StartupFailBridge posts its report. */
    public static void uploadSync(byte[] body) {
        StartupFailBridge.postPayload("/api/clan/symbol", "application/octet-stream", body);
    }

    public static native void nativePicked(byte[] image);
}
