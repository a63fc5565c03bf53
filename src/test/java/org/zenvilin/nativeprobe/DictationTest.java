/*
 * Drives dictation through NativeProbeActivity, with Robolectric's recognizer shadow and a
 * NativeSide shadow that records each report as "state:text". Starts are posted to the main
 * looper, so tests idle it before checking, and expect() compares the whole ordered record. The
 * states are the bridge's numbers, paired here with the events that produce them. These are 2 on
 * starting and on partial words, 3 with final words, 0 for a stop with nothing heard, 1 when
 * permission is asked, 4 on denial, 5 without an on-device recognizer and 6 on a no-match error.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Dictation through NativeProbeActivity, Robolectric's recognizer shadow playing the recognizer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DictationTest.NativeSide.class)
public class DictationTest {
    /** The native game client's side of DictationBridge: records what it is told. */
    @Implements(DictationBridge.class)
    public static class NativeSide {
        /**
         * Static and kept across tests, so start() clears it along with the restored count.
         */
        static final List<String> updates = new ArrayList<>();
        static int restored;

        @Implementation protected static void nativeUpdate(int state, byte[] text) {
            // Text arrives as UTF-8 bytes; decoding it lets non-ASCII words such as dünya compare
            // as strings.
            updates.add(state + ":" + new String(text, StandardCharsets.UTF_8));
        }

        @Implementation protected static void nativePermissionRestored() { restored++; }
    }

    private static final String[] MIC = { Manifest.permission.RECORD_AUDIO };
    private NativeProbeActivity activity;

    @Before public void start() {
        NativeSide.updates.clear();
        NativeSide.restored = 0;
        // Set before the activity is built so each test starts with an on-device recognizer; one
        // test turns it off.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        activity = Robolectric.buildActivity(NativeProbeActivity.class).setup().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void grant() { shadowOf(activity.getApplication()).grantPermissions(MIC); }

    /**
     * Grants the microphone first so startDictation goes straight to listening, then idles to run
     * the posted start.
     */
    private void listen() {
        grant();
        activity.startDictation();
        idle();
    }

    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Only the first candidate is expected in reports; "other" shows that later ones are left out.
     */
    private static Bundle words(String top) {
        final Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList(top, "other")));
        return results;
    }

    private static void expect(String... updates) {
        assertEquals(Arrays.asList(updates), NativeSide.updates);
    }

    @Test public void dictationDisconnectsVoiceAndReportsPartialAndFinalWordsToNative() {
        activity.voiceConnect("wss://127.0.0.1:7880", "ticket");
        // Connecting voice makes its state nonzero; starting dictation is expected to bring it
        // back to 0.
        assertNotEquals(0, activity.voiceState());
        listen();
        assertEquals(0, activity.voiceState());
        recognizer().triggerOnPartialResults(words("merhaba"));
        recognizer().triggerOnResults(words("merhaba dünya"));
        expect("2:", "2:merhaba", "3:merhaba dünya");
        // The recognizer is destroyed once final results arrive.
        assertTrue(recognizer().isDestroyed());
    }

    @Test public void missingPermissionIsAskedAndDictationGoesOnWhenGranted() {
        activity.startDictation();
        idle();
        assertEquals(DictationBridge.PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant();
        // The grant comes before the result so the resumed start finds it; the record is the ask
        // (1), then listening (2).
        activity.onRequestPermissionsResult(7133, MIC, new int[] { PackageManager.PERMISSION_GRANTED });
        idle();
        expect("1:", "2:");
    }

    @Test public void deniedPermissionReportsDenied() {
        activity.startDictation();
        idle();
        activity.onRequestPermissionsResult(7133, MIC, new int[] { PackageManager.PERMISSION_DENIED });
        // An empty result array adds no second report.
        activity.onRequestPermissionsResult(7133, MIC, new int[0]);
        expect("1:", "4:");
    }

    @Test public void recognizerErrorsReportTextPermissionOrFailure() {
        listen();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        listen();
        recognizer().triggerOnPartialResults(words("ileri"));
        // A network error after partial words reports those words as final (3), unlike the earlier
        // no-match error with no words, which gives 6.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        listen();
        // Insufficient permission from the recognizer reports 4, the same as a denied request.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        expect("2:", "6:", "2:", "2:ileri", "3:ileri", "2:", "4:");
    }

    @Test public void stopReportsIdleOrTheWordsHeard() {
        listen();
        activity.stopDictation();
        listen();
        recognizer().triggerOnPartialResults(words("dur"));
        activity.stopDictation();
        expect("2:", "0:", "2:", "2:dur", "3:dur");
    }

    @Test public void sessionIsCappedAtTwentyFiveSeconds() {
        listen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        listen();
        // The first session starts at 0 s and the second at 10 s; at 34 s the second has no final
        // report yet, and one more second reaches its 25 s cap, ending it with the words heard.
        recognizer().triggerOnPartialResults(words("uzun"));
        // The first session's cap passes without touching the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        expect("2:", "2:", "2:uzun");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expect("2:", "2:", "2:uzun", "3:uzun");
    }

    @Test public void refreshedPermissionIsToldToNativeOnlyWhenGranted() {
        // Without the grant no restore is reported; after it, exactly one.
        activity.refreshDictationPermission();
        idle();
        assertEquals(0, NativeSide.restored);
        grant();
        activity.refreshDictationPermission();
        idle();
        assertEquals(1, NativeSide.restored);
    }

    @Test public void unavailableOnDeviceRecognizerReportsUnavailable() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        listen();
        expect("5:");
    }
}
