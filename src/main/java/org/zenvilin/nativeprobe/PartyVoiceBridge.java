/*
 * Fronts a voice backend for NativeProbeActivity: most calls pass straight to the
 * PartyVoiceBackend made by VoiceBackendFactory, while the bridge itself owns the RECORD_AUDIO
 * permission round trip and an interruption epoch. request stores a ticket and asks the activity
 * for the permission, and permission later clears that ticket and forwards it with the result to
 * the backend. At most one request is outstanding, because a stored ticket blocks new requests
 * until permission or destroy clears it.
 */
package org.zenvilin.nativeprobe;

import android.Manifest;
import android.content.pm.PackageManager;

public final class PartyVoiceBridge {
    /**
     * Request code passed to requestPermissions; a result carrying this code is the one to route
     * to permission.
     */
    static final int PERMISSION = 7147;

    private final NativeProbeActivity activity;
    private final PartyVoiceBackend backend;
    private final VoiceInterruption interruption = new VoiceInterruption();
    /**
     * Ticket of the single outstanding permission request, or null when none is pending; set by
     * request, cleared by permission, destroy or a failed request.
     */
    private Long permissionTicket;

    public PartyVoiceBridge(NativeProbeActivity activity) {
        this.activity = activity;
        this.backend = VoiceBackendFactory.create(this);
    }

    public NativeProbeActivity activity() { return activity; }
    /**
     * Changes on stop, destroy and any pause without a pending permission request, so two reads
     * that differ show an interruption happened between them.
     */
    public int backgroundEpoch() { return interruption.epoch(); }

    public boolean granted() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() { backend.requestPermission(); }
    public void connect(String url, String token) { backend.connect(url, token); }

    public String drainLog() { return backend.drainLog(); }

    public void disconnect() { backend.disconnect(); }
    public void mic(boolean enabled) { backend.setMic(enabled); }
    public void volume(float value) { backend.setVolume(value); }
    public void muted(String identity, boolean value) { backend.setMuted(identity, value); }
    public void memberGain(String identity, float value) { backend.setMemberGain(identity, value); }
    public String participants() { return backend.participants(); }
    public String speaking() { return backend.speaking(); }
    public int state() { return backend.state(); }
    public int permissionState() { return backend.permissionState(); }
    public int micState() { return backend.micState(); }

    public boolean request(long ticket) {
        // Refuses while a ticket is pending or the activity reports voice is not in the
        // foreground, returning false without calling requestPermissions.
        if (permissionTicket != null || !activity.isVoiceForeground()) return false;
        permissionTicket = ticket;
        try {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION);
            return true;
        } catch (RuntimeException e) {
            // A failed requestPermissions call leaves no pending ticket, so a later request can
            // try again.
            permissionTicket = null;
            return false;
        }
    }

    public void permission(boolean granted) {
        Long ticket = permissionTicket;
        // The ticket is cleared before the backend call, so a result with no pending ticket is
        // dropped and a repeated result is forwarded at most once.
        permissionTicket = null;
        if (ticket != null) backend.permission(ticket, granted);
    }

    public void pause() {
        // A pause while a permission request is pending leaves the epoch unchanged: epoch 4 stays
        // 4 with a ticket set, and becomes 5 without one.
        interruption.pause(permissionTicket != null);
        backend.pause();
    }
    public void resume() { backend.resume(); }
    public void stop() {
        interruption.stop();
        backend.stop();
    }

    public void destroy() {
        interruption.stop();
        backend.destroy();
        // Drops a pending ticket without calling backend.permission, unlike permission.
        permissionTicket = null;
    }
}
