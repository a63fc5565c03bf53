/*
 * Port for setting the audio mode, checking for a headset and routing to the speaker; DefaultImpls
 * supplies fallbacks in which speaker does nothing and headset reports false.
 */
package org.zenvilin.nativeprobe;

public interface VoiceAudioModePort {
    void set(int mode);
    int current();
    boolean headset();
    void speaker(boolean on);

    final class DefaultImpls {
        public static void speaker(VoiceAudioModePort port, boolean on) {
            // No-op by default.
        }

        public static boolean headset(VoiceAudioModePort port) { return false; }
    }
}
