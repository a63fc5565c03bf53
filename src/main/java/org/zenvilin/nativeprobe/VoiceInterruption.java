/*
 * Interruption counter: stop increments it, while pause increments it only when no permission
 * request is pending; it is volatile so other threads see the latest value.
 */
package org.zenvilin.nativeprobe;

public final class VoiceInterruption {
    private volatile int epoch;

    public int epoch() { return epoch; }
    public void pause(boolean permissionPending) {
        if (!permissionPending) epoch++;
    }
    public void stop() { epoch++; }
}
