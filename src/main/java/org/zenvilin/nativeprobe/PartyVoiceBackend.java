/*
 * Declares what a party voice-chat backend provides: connection, mic, per-member mute and gain,
 * permission, and lifecycle control.
 */
package org.zenvilin.nativeprobe;

public interface PartyVoiceBackend {
    void connect(String url, String token);
    String drainLog();
    String participants();
    String speaking();
    int state();
    int micState();
    int permissionState();
    /**
     * Takes an epoch value together with the grant result.
     */
    void permission(long epoch, boolean granted);
    void setMuted(String identity, boolean subscribed);
    void setMemberGain(String identity, float volume);
    void setVolume(float volume);
    void setMic(boolean publish);
    void disconnect();
    void pause();
    void resume();
    void stop();
    void requestPermission();
    void destroy();
}
