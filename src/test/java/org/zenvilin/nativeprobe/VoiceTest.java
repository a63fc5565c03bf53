/*
 * Tests NativeProbeActivity's voice calls: connecting, microphone and permission state,
 * participant and speaker lists, volumes, the log and lifecycle handling. They use a Room whose
 * Companion.getOpen lists rooms not yet released, and whose addRemoteParticipant, activeSpeakers,
 * reconnecting, reconnected and drop calls let the tests drive it. Results of many voice calls
 * show up only later, so tests poll with await instead of asserting at once. Setup drains the log
 * and clears the DictationTest.NativeSide updates, so each test sees only its own output. Teardown
 * destroys the activity and waits until every room is released.
 */
package org.zenvilin.nativeprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zenvilin.nativeprobe.VoiceController.*;

import android.Manifest;
import android.content.pm.PackageManager;

import io.livekit.android.room.Room;
import io.livekit.android.room.track.RemoteAudioTrack;
import io.livekit.android.room.track.RemoteTrackPublication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DictationTest.NativeSide.class)
public class VoiceTest {
    static final String URL = "ws://localhost:7880";
    private ActivityController<NativeProbeActivity> app;
    private NativeProbeActivity activity;

    /**
     * Builds a three-part dot-separated string of unpadded base64url segments: a header, claims,
     * and a fixed third segment. For example, token("listener", false) carries the claims
     * {"sub":"listener","video":{"roomJoin":true,"canPublish":false}}. The tests vary only the
     * identity and canPublish.
     */
    static String token(String identity, boolean canPublish) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"sub\":\"" + identity + "\",\"video\":{\"roomJoin\":true,\"canPublish\":"
                + canPublish + "}}";
        return b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 seconds, then asserts once more, so a condition
     * that never becomes true fails the test instead of passing silently.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void start() {
        app = Robolectric.buildActivity(NativeProbeActivity.class).setup();
        activity = app.get();
        activity.voiceDrainLog();
        DictationTest.NativeSide.updates.clear();
    }

    @After
    public void end() throws InterruptedException {
        // Some tests destroy the activity themselves, and driving a destroyed controller through
        // pause, stop and destroy again is skipped.
        if (!activity.isDestroyed()) app.pause().stop().destroy();
        // Waits until every room is released, so no room carries over into the next test's open
        // list.
        await(Room.Companion.getOpen()::isEmpty);
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Waits until the state leaves CONNECTING and requires CONNECTED. It then returns the newest
     * open room, the one this connect created.
     */
    private Room connect(String token) throws InterruptedException {
        activity.voiceConnect(URL, token);
        await(() -> activity.voiceState() != STATE_CONNECTING);
        assertEquals(STATE_CONNECTED, activity.voiceState());
        List<Room> open = Room.Companion.getOpen();
        return open.get(open.size() - 1);
    }

    /**
     * Adds a remote participant with the flag true and returns that participant's first track
     * publication.
     */
    private static RemoteTrackPublication audio(Room room, String identity) {
        return (RemoteTrackPublication) room.addRemoteParticipant(identity, true)
                .getTrackPublications().values().iterator().next();
    }

    private static double volume(RemoteTrackPublication publication) {
        // Gives -1 while no track is present, so volume comparisons in await keep failing until a
        // track exists.
        return publication.getTrack() == null ? -1 : ((RemoteAudioTrack) publication.getTrack()).getCurrentVolume();
    }

    /**
     * Calls the permission callback directly, with the bridge's request code and a single
     * RECORD_AUDIO result.
     */
    private void result(boolean granted) {
        activity.onRequestPermissionsResult(PartyVoiceBridge.PERMISSION,
                new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static int count(String log, String line) {
        // The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // matches. For example, "ab ab" split on "ab" gives ["", " ", ""], so the count is 2.
        return log.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    @Test
    public void connectsAndFailsOnBadEndpointOrTicket() throws InterruptedException {
        Room first = connect(token("me", true));
        assertTrue(activity.voiceDrainLog().contains("voice connected"));
        // The "ftp:" endpoint ends in STATE_FAILED with "invalid url" in the log.
        activity.voiceConnect("ftp:/nowhere", token("me", true));
        await(() -> activity.voiceState() == STATE_FAILED);
        assertTrue(activity.voiceDrainLog().contains("voice connect failed: invalid url"));
        // Each connect uses a new room and releases the one before.
        await(() -> !Room.Companion.getOpen().contains(first));
        // A token that is not three base64 parts fails with "invalid token".
        activity.voiceConnect(URL, "not-a-token");
        await(() -> activity.voiceState() == STATE_FAILED);
        assertTrue(activity.voiceDrainLog().contains("invalid token"));
    }

    @Test
    public void asksForTheMicOnlyInForegroundAndOnce() {
        // While paused, the request is refused. No system request is made and the permission stays
        // UNKNOWN.
        app.pause();
        activity.voiceRequestMicPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(PERMISSION_UNKNOWN, activity.voiceMicPermission());
        assertTrue(activity.voiceDrainLog().contains("request refused"));
        app.resume();
        activity.voiceRequestMicPermission();
        // The second call, made while a request is pending, does not log "refused"; the check on
        // the drained log below confirms this.
        activity.voiceRequestMicPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7147, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(PERMISSION_PENDING, activity.voiceMicPermission());
        result(false);
        // A repeated denial leaves the state DENIED, and the denial is logged exactly once.
        result(false);
        assertEquals(PERMISSION_DENIED, activity.voiceMicPermission());
        String log = activity.voiceDrainLog();
        assertEquals(1, count(log, "voice mic permission denied"));
        assertFalse(log, log.contains("refused") || log.contains("stale"));
        // Granting at the application level turns the state to GRANTED without any callback, so
        // the state follows the current grant.
        grant();
        assertEquals(PERMISSION_GRANTED, activity.voiceMicPermission());
    }

    @Test
    public void micTakesTheAudioHoldAndStopsDictation() throws InterruptedException {
        activity.voiceSetMic(true);
        // Before permission is granted, turning the mic on gives MIC_NO_PERMISSION.
        assertEquals(MIC_NO_PERMISSION, activity.voiceMicState());
        grant();
        Room room = connect(token("me", true));
        activity.voiceDrainLog();
        DictationTest.NativeSide.updates.clear();
        activity.voiceSetMic(true);
        // Enabling the mic records exactly one native-side update, "0:".
        assertEquals(List.of("0:"), DictationTest.NativeSide.updates);
        await(() -> activity.voiceMicState() == MIC_ON);
        assertTrue(room.getLocalParticipant().isMicrophoneEnabled());
        assertTrue(activity.voiceDrainLog().contains("audio route kept"));
        activity.voiceSetMic(false);
        await(() -> activity.voiceMicState() == MIC_OFF);
        assertFalse(room.getLocalParticipant().isMicrophoneEnabled());
        // Disconnecting gives the hold back: a new holder takes it afresh.
        activity.voiceDisconnect();
        // After the disconnect, a fresh holder can acquire the shared audio policy, so the
        // activity's hold was released. The probe releases it again so the policy is left free.
        VoiceAudioPolicy policy = SharedVoiceAudio.INSTANCE.get(activity);
        Object probe = new Object();
        assertTrue(policy.acquire(probe));
        policy.release(probe);
        assertTrue(activity.voiceDrainLog().contains("audio route kept"));
    }

    @Test
    public void listsParticipantsAndSpeakers() throws InterruptedException {
        Room room = connect(token("me", true));
        room.addRemoteParticipant("ann", true);
        room.addRemoteParticipant("bob", false);
        // Participants are comma-separated in the order they were added. The one added with false
        // carries the suffix ":m".
        assertEquals("ann,bob:m", activity.voiceParticipants());
        room.activeSpeakers("ann", "me");
        // The local identity "me" is listed among the speakers too.
        await(() -> activity.voiceSpeaking().equals("ann,me"));
        room.activeSpeakers();
        await(() -> activity.voiceSpeaking().isEmpty());
        room.removeRemoteParticipant("ann");
        assertEquals("bob:m", activity.voiceParticipants());
    }

    @Test
    public void mutedMembersAreUnsubscribedOthersGetVolumeTimesCappedGain() throws InterruptedException {
        Room room = connect(token("me", true));
        RemoteTrackPublication ann = audio(room, "ann");
        RemoteTrackPublication cid = audio(room, "cid");
        await(() -> ann.getSubscribed() && cid.getSubscribed());
        activity.voiceSetVolume(0.5f);
        activity.voiceSetMemberGain("ann", 10f);
        activity.voiceSetMuted("cid", true);
        // Ann's gain of 10 is capped at MAX_GAIN, so her volume is 0.5 * MAX_GAIN. Muted cid is
        // unsubscribed.
        await(() -> volume(ann) == 0.5 * VoiceControllerKt.MAX_GAIN && !cid.getSubscribed());
        activity.voiceSetMuted("cid", false);
        // Once unmuted, cid is subscribed again and gets 0.5, the master volume times a default
        // gain of 1.
        await(() -> volume(cid) == 0.5);
    }

    @Test
    public void disconnectLifecycleAndBackgroundEpoch() throws InterruptedException {
        grant();
        Room room = connect(token("me", true));
        room.addRemoteParticipant("ann", true);
        activity.voiceDisconnect();
        // Disconnect takes effect at once: the state and participant list are checked without
        // await.
        assertEquals(STATE_IDLE, activity.voiceState());
        assertEquals("", activity.voiceParticipants());
        room = connect(token("me", true));
        activity.voiceSetMic(true);
        await(() -> activity.voiceMicState() == MIC_ON);
        // First pause: epoch + 1. The pause after the permission request leaves it at + 1. Stop: +
        // 2. Destroy: + 3. The mic stays on while paused.
        int epoch = activity.voiceBackgroundEpoch();
        app.pause();
        assertEquals(epoch + 1, activity.voiceBackgroundEpoch());
        assertEquals(MIC_ON, activity.voiceMicState());
        app.resume();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.voiceRequestMicPermission();
        app.pause();
        assertEquals(epoch + 1, activity.voiceBackgroundEpoch());
        // Stopped, the app turns its microphone off.
        app.stop();
        assertEquals(epoch + 2, activity.voiceBackgroundEpoch());
        Room last = room;
        // The mic is off both in the room and in the activity's state.
        await(() -> !last.getLocalParticipant().isMicrophoneEnabled() && activity.voiceMicState() == MIC_OFF);
        app.destroy();
        assertEquals(epoch + 3, activity.voiceBackgroundEpoch());
        // After destroy, the voice state is IDLE and the room is released.
        assertEquals(STATE_IDLE, activity.voiceState());
        await(() -> !Room.Companion.getOpen().contains(last));
    }

    @Test
    public void drainReturnsTheLogOnce() throws InterruptedException {
        activity.voiceConnect("wss://", token("me", true));
        await(() -> activity.voiceState() == STATE_FAILED);
        assertTrue(activity.voiceDrainLog().contains("voice connect failed"));
        // A second drain right after returns "", so each log line is handed out once.
        assertEquals("", activity.voiceDrainLog());
    }

    @Test
    public void permissionResultFromBeforeAStopIsStale() {
        activity.voiceRequestMicPermission();
        app.pause().stop();
        // This result arrives after a stop that followed its request, so it is ignored as stale
        // and the permission stays UNKNOWN.
        result(false);
        assertEquals(PERMISSION_UNKNOWN, activity.voiceMicPermission());
        assertTrue(activity.voiceDrainLog().contains("stale"));
        app.destroy();
    }

    @Test
    public void failedMicEnableGivesTheAudioHoldBack() throws InterruptedException {
        grant();
        // A listener token without canPublish makes enabling the mic end in MIC_FAILED.
        Room room = connect(token("listener", false));
        // Two rounds show that a second attempt after a failure behaves the same as the first.
        for (int i = 0; i < 2; i++) {
            activity.voiceDrainLog();
            activity.voiceSetMic(true);
            await(() -> activity.voiceMicState() == MIC_FAILED);
            assertTrue(activity.voiceDrainLog().contains("audio route kept"));
        }
        assertFalse(room.getLocalParticipant().isMicrophoneEnabled());
    }

    @Test
    public void reconnectResendsSubscriptionsAndServerDisconnectEnds() throws InterruptedException {
        grant();
        Room room = connect(token("me", true));
        RemoteTrackPublication ann = audio(room, "ann");
        activity.voiceSetMemberGain("ann", 2f);
        // A gain of 2 gives a volume of 2.0, which implies a master volume of 1.
        await(() -> volume(ann) == 2.0);
        activity.voiceSetMic(true);
        await(() -> room.getLocalParticipant().isMicrophoneEnabled());
        room.reconnecting();
        await(() -> activity.voiceState() == STATE_RECONNECTING);
        // Turning the mic off reaches a room that is reconnecting.
        activity.voiceSetMic(false);
        await(() -> !room.getLocalParticipant().isMicrophoneEnabled());
        room.reconnected();
        // After the reconnect, ann's volume is 2.0 again.
        await(() -> activity.voiceState() == STATE_CONNECTED && volume(ann) == 2.0);
        activity.voiceSetMic(true);
        await(() -> activity.voiceMicState() == MIC_ON);
        room.drop();
        // A room dropped by the server ends in DISCONNECTED, with the participant list emptied.
        await(() -> activity.voiceState() == STATE_DISCONNECTED);
        assertEquals("", activity.voiceParticipants());
        // The ended session's mic does not carry over to the next one.
        Room next = connect(token("me", true));
        assertEquals(MIC_OFF, activity.voiceMicState());
        assertFalse(next.getLocalParticipant().isMicrophoneEnabled());
    }
}
