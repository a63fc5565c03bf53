/*
 * Tests what setting up NativeProbeActivity does at startup. It creates the data and config
 * directories under filesDir, sets XDG_CONFIG_HOME, copies the packaged assets under version
 * marker files, and hands the SDL library list and arguments to SDLActivity. ShadowOsEnvironment
 * backs Os.setenv and Os.getenv with a static map, so the test can read what the activity
 * exported. The second test makes the directory work fail and checks that an error dialog appears
 * instead of the SDL surface.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.StatFs;
import android.system.Os;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupTest.ShadowOsEnvironment.class)
public class StartupTest {
    /** The process environment that Os.setenv writes, which the JVM cannot change. */
    @Implements(Os.class)
    public static class ShadowOsEnvironment {
        /**
         * Static, so every activity started in a test writes to and reads from the same map.
         */
        static final Map<String, String> environment = new HashMap<>();

        @Implementation
        protected static void setenv(String name, String value, boolean overwrite) {
            // Follows setenv's overwrite flag: setenv("A", "1", false) and then setenv("A", "2",
            // false) keeps "1", while passing true would replace it.
            if (overwrite || !environment.containsKey(name)) environment.put(name, value);
        }

        @Implementation
        protected static String getenv(String name) {
            // Gives null for a name that was never set.
            return environment.get(name);
        }
    }

    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * The first child of android.R.id.content is the view the activity installed as its content,
     * which the tests compare against SDLSurface.
     */
    private static View content(NativeProbeActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startsInstallsAssetsOnceAndResumes() throws Exception {
        ActivityController<NativeProbeActivity> controller =
                Robolectric.buildActivity(NativeProbeActivity.class).setup();
        NativeProbeActivity activity = controller.get();
        File data = new File(files(), "GameData1453");
        File config = new File(files(), "config");
        assertTrue(data.isDirectory() && config.isDirectory());
        assertEquals(config.getAbsolutePath(), Os.getenv("XDG_CONFIG_HOME"));
        assertTrue(new File(data, "MobileUI/panel.png").isFile());
        File rule = new File(data, "Data/skills.tbl");
        assertTrue(rule.isFile());
        // The rules marker written by the copy holds exactly "1\n"; the reinstall check below
        // depends on this content.
        assertEquals("1\n", new String(Files.readAllBytes(new File(data, "mobile-rules-version.txt").toPath())));
        assertTrue(new File(data, "mobile-ui-version.txt").isFile());
        assertTrue(activity.isVoiceForeground());
        assertSame(activity, SDL.getContext());
        assertTrue(content(activity) instanceof SDLSurface);
        assertFalse(SDLActivity.mBrokenLibraries);
        // The last argument points --data at the absolute path of the data directory created
        // above.
        assertArrayEquals(new String[] {"--renderer", "sdlgpu", "--scene", "login", "--data",
                data.getAbsolutePath()}, activity.getArguments());
        assertArrayEquals(new String[] {"jpeg", "openal", "ZenvilinMobile"}, activity.getLibraries());
        // R.java's ids are the ones the packaged resources got.
        assertEquals(R.mipmap.ic_launcher, activity.getApplicationInfo().icon);
        assertEquals("org.zenvilin.nativeprobe:color/ic_launcher_background",
                activity.getResources().getResourceName(R.color.ic_launcher_background));
        assertEquals("ic_launcher_round", activity.getResources().getResourceEntryName(R.mipmap.ic_launcher_round));
        assertEquals("ic_launcher_foreground", activity.getResources().getResourceEntryName(R.mipmap.ic_launcher_foreground));

        // While the markers match, a second start copies nothing again; a changed marker does.
        assertTrue(rule.delete());
        // The marker still reads "1\n", so the deleted rule file stays missing, which shows
        // nothing was copied again.
        Robolectric.buildActivity(NativeProbeActivity.class).setup();
        assertFalse(rule.exists());
        // A single '0' no longer matches "1\n", so the next start copies the rules back.
        Files.write(new File(data, "mobile-rules-version.txt").toPath(), new byte[] {'0'});
        Robolectric.buildActivity(NativeProbeActivity.class).setup();
        assertTrue(rule.isFile());
    }

    @Test
    public void failedFileWorkShowsTheDialogThatFinishes() throws Exception {
        // A plain file where the data directory belongs makes the directory work fail.
        assertTrue(new File(files(), "GameData1453").createNewFile());
        NativeProbeActivity activity =
                Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
        // The broken-libraries flag is set, and the content view is not an SDLSurface.
        assertTrue(SDLActivity.mBrokenLibraries);
        assertFalse(content(activity) instanceof SDLSurface);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Free space is read from the files directory, so the expected text is built by the same
        // StartupStorage.message the activity uses.
        long free = new StatFs(files().getAbsolutePath()).getAvailableBytes();
        assertEquals(StartupStorage.message(free),
                shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so the positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work, so a finish posted from the button's handler has taken
        // effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
