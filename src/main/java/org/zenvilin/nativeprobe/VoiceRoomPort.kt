package org.zenvilin.nativeprobe;

import coroutine.ResumeCallback;
import events.EventStream;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Voice room operations. connect and microphone take a ResumeCallback alongside returning Object.
 */
public interface VoiceRoomPort {
    EventStream getEvents();
    Object connect(String url, String token, ResumeCallback continuation);
    Object microphone(boolean enabled, ResumeCallback continuation) throws InterruptedException, ExecutionException;
    /**
     * Muted identities, overall volume and per-identity gains are passed together in one call.
     */
    void subscriptions(Set<String> muted, float volume, Map<String, Float> gains);
    List<String> participants();
    void disconnect();
    void release();
}
