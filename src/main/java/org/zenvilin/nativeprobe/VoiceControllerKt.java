package org.zenvilin.nativeprobe;

/**
 * MAX_GAIN is a multiplier on a member's volume, where 1 leaves the volume unchanged.
 */
public final class VoiceControllerKt {
    // Per-member volume gain ceiling (= 300%).
    public static final float MAX_GAIN = 3f;
}
