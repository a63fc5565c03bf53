// Stand-in for WebRTC's livekit.org.webrtc.audio.JavaAudioDeviceModule (shipped inside LiveKit's
// Android SDK, native underneath, not served by any registry). Only the builder settings and error
// callbacks LiveKitVoiceRoom.kt uses; the builder keeps the capture error callback and opens no
// audio device.
package livekit.org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public enum AudioRecordStartErrorCode {}

    public enum AudioTrackStartErrorCode {}

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);
        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);
        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);
        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);
        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        AudioRecordErrorCallback recordErrors;

        public Builder(Context context) {}

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) { return this; }
        public Builder setUseHardwareNoiseSuppressor(boolean use) { return this; }
        public Builder setAudioSource(int source) { return this; }
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) { recordErrors = callback; return this; }
        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) { return this; }

        /** Where the room reports capture errors (the stand-in's own hook: no device is opened). */
        public AudioRecordErrorCallback recordErrors() { return recordErrors; }
    }
}
