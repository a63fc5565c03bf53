/*
 * Takes NativeProbeActivity through its full lifecycle under Robolectric and prints what it
 * reports while resumed and after destroy, with no assertions. The dictation shadow records native
 * calls in a static list, so the second line shows every update that reached it in this run.
 */
package org.zenvilin.nativeprobe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts the app under Robolectric with the SDL stand-in: `mvn -B test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DictationTest.NativeSide.class)
public class Launch {
    @Test
    public void run() {
        ActivityController<NativeProbeActivity> app =
                Robolectric.buildActivity(NativeProbeActivity.class).setup();
        NativeProbeActivity activity = app.get();
        System.out.println("NativeProbeActivity resumed: " + activity.isVoiceForeground()
                + ", surface ready: " + activity.isGameSurfaceReady()
                + ", arguments: " + String.join(" ", activity.getArguments()));
        // Pause, stop and destroy in that order, as the platform would.
        app.pause().stop().destroy();
        System.out.println("NativeProbeActivity destroyed: " + activity.isDestroyed()
                + ", dictation states sent to the native client: " + DictationTest.NativeSide.updates);
    }
}
