/*
 * Runs on-device speech recognition and reports each state change, with the latest transcript as
 * UTF-8, to native code through nativeUpdate. start, stop and refreshPermission only post a
 * DictationDispatchTask to the UI thread. startNow checks availability and RECORD_AUDIO
 * permission; when permission is missing it asks the activity for it, and permission() resumes or
 * gives up. A generation counter, raised by every teardown, lets listener callbacks and anything
 * holding an older generation recognise that their session is over. Reported states: 1 awaiting
 * permission, 2 listening or partial text, 3 finished with text, 0 stopped empty, 4 permission
 * refused, 5 unavailable or failed, 6 error with no text.
 */
package org.zenvilin.nativeprobe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Native dictation microphone lifecycle. */
final class DictationBridge {
    static final int PERMISSION = 7133;
    private final NativeProbeActivity activity;
    private SpeechRecognizer recognizer;
    /**
     * Cleared at each start and kept after a stop, so a stop after speech still reports state 3.
     */
    private String text = "";
    /**
     * Raised by each stopNow; a session captures it at start, and callbacks or delayed tasks
     * carrying an older value are ignored.
     */
    private int generation = 0;
    /**
     * True while a start is pending or running; permission() acts only while it is set, so a stray
     * result after a stop does nothing.
     */
    private boolean requested = false;

    public DictationBridge(NativeProbeActivity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.runOnUiThread(new DictationDispatchTask(this, 1));
    }

    static void runStart(DictationBridge bridge) {
        bridge.startNow();
    }

    private void startNow() {
        // Tears down any previous session first, which also raises generation so that session's
        // late callbacks are dropped.
        stopNow();
        requested = true;
        text = "";
        // On-device recognition needs API 31; below that, or with no on-device service, this
        // reports 5 without asking for permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || !SpeechRecognizer.isOnDeviceRecognitionAvailable(activity)) {
            requested = false;
            state(5);
            return;
        }
        if (activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // requested stays true so the permission result can restart through permission(); no
            // recognizer exists yet.
            state(1);
            activity.requestPermissions(
                    new String[] { android.Manifest.permission.RECORD_AUDIO }, PERMISSION);
            return;
        }
        // Captured after the teardown above; any later stopNow raises generation past it, which
        // silences this listener.
        final int own = generation;
        try {
            recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
            recognizer.setRecognitionListener(new RecognitionListener() {
                @Override public void onReadyForSpeech(Bundle params) {}
                @Override public void onBeginningOfSpeech() {}
                @Override public void onRmsChanged(float rmsdB) {}
                @Override public void onBufferReceived(byte[] buffer) {}
                @Override public void onEndOfSpeech() {}

                private void words(Bundle results, boolean finalResults) {
                    // Partial and final results share this path; a stale session returns before
                    // touching text.
                    if (own != generation) return;
                    ArrayList<String> values =
                            results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // Only the top hypothesis is kept; a missing or empty list leaves earlier
                    // partial text in place.
                    if (values != null && !values.isEmpty()) text = values.get(0);
                    if (finalResults) {
                        // stopNow raises generation, so any callback arriving after the final
                        // result is ignored.
                        stopNow();
                        requested = false;
                        state(3);
                    } else {
                        state(2);
                    }
                }

                @Override public void onPartialResults(Bundle results) {
                    words(results, false);
                }

                @Override public void onResults(Bundle results) {
                    words(results, true);
                }

                @Override public void onError(int error) {
                    if (own != generation) return;
                    stopNow();
                    requested = false;
                    // A permission error reports 4; otherwise the result depends on partial text:
                    // any text reports 3, none reports 6.
                    state(error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ? 4
                            : text.isEmpty() ? 6 : 3);
                }

                @Override public void onEvent(int eventType, Bundle params) {}
            });
            Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Partial results drive the state 2 updates while speech is recognised.
            speech.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            speech.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            recognizer.startListening(speech);
            state(2);
            // After 25 s the main looper runs a ValueDispatchTask carrying this session's
            // generation, so it can be matched against generation the way stopIfCurrent does.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new ValueDispatchTask(this, own, 0), 25_000L);
        } catch (Exception failure) {
            // Any failure while creating or starting tears down a half-built recognizer and
            // reports 5.
            stopNow();
            requested = false;
            state(5);
        }
    }

    public void stop() {
        activity.runOnUiThread(new DictationDispatchTask(this, 0));
    }

    static void runStop(DictationBridge bridge) {
        bridge.finishStop();
    }

    /**
     * Clears requested first, so a pending permission result no longer restarts; reports 3 if text
     * survived, otherwise 0.
     */
    private void finishStop() {
        requested = false;
        stopNow();
        state(text.isEmpty() ? 0 : 3);
    }

    public void permission(boolean granted) {
        if (!requested) return;
        // Granting restarts from scratch through start, which posts to the UI thread and checks
        // permission again.
        if (granted) start();
        else {
            requested = false;
            state(4);
        }
    }

    public void refreshPermission() {
        activity.runOnUiThread(new DictationDispatchTask(this, 2));
    }

    static void runRefreshPermission(DictationBridge bridge) {
        bridge.refreshPermissionNow();
    }

    /**
     * Only a granted permission notifies native code; a check that is still denied does nothing.
     */
    private void refreshPermissionNow() {
        if (activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            nativePermissionRestored();
        }
    }

    static void runStopIfCurrent(DictationBridge bridge, int ownGeneration) {
        bridge.stopIfCurrent(ownGeneration);
    }

    private void stopIfCurrent(int ownGeneration) {
        // Goes through stop, which posts again, so the teardown runs on the UI thread.
        if (ownGeneration == generation) stop();
    }

    /**
     * generation is raised before cancel, so callbacks fired during cancel or destroy see a
     * mismatch and return.
     */
    private void stopNow() {
        generation += 1;
        SpeechRecognizer old = recognizer;
        recognizer = null;
        if (old != null) {
            old.cancel();
            old.destroy();
        }
    }

    private void state(int value) {
        // Sends the current text with every state, even when empty, as raw UTF-8 bytes.
        nativeUpdate(value, text.getBytes(StandardCharsets.UTF_8));
    }

    public static native void nativePermissionRestored();

    public static native void nativeUpdate(int state, byte[] text);

}
