package org.zenvilin.nativeprobe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Starts the app under Robolectric with the SDL stand-in: `mvn -B test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.NativeClient.class)
public class Launch {
    /** Takes the native client's callbacks, which no library serves here, and prints them. */
    @Implements(DictationBridge.class)
    public static class NativeClient {
        @Implementation
        protected static void nativeUpdate(int state, byte[] text) {
            System.out.println("native dictation update: " + state);
        }
    }

    @Test
    public void run() {
        ActivityController<NativeProbeActivity> app =
                Robolectric.buildActivity(NativeProbeActivity.class).setup();
        NativeProbeActivity activity = app.get();
        System.out.println("NativeProbeActivity resumed: " + activity.isVoiceForeground()
                + ", surface ready: " + activity.isGameSurfaceReady()
                + ", arguments: " + String.join(" ", activity.getArguments()));
        app.pause().stop().destroy();
        System.out.println("NativeProbeActivity destroyed: " + activity.isDestroyed());
    }
}
