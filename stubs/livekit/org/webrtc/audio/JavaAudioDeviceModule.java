// Stand-in for WebRTC's livekit.org.webrtc.audio.JavaAudioDeviceModule (shipped inside LiveKit's
// Android SDK, native underneath, not served by any registry). Only the builder settings and error
// callbacks LiveKitVoiceRoom.kt uses; the builder keeps what it is given and opens no audio device.
package livekit.org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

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
        final Context context;
        boolean hardwareEchoCanceler = true;
        boolean hardwareNoiseSuppressor = true;
        int audioSource;
        AudioRecordErrorCallback recordErrors;
        AudioTrackErrorCallback trackErrors;

        public Builder(Context context) { this.context = context; }

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) { hardwareEchoCanceler = use; return this; }
        public Builder setUseHardwareNoiseSuppressor(boolean use) { hardwareNoiseSuppressor = use; return this; }
        public Builder setAudioSource(int source) { audioSource = source; return this; }
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) { recordErrors = callback; return this; }
        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) { trackErrors = callback; return this; }

        /** Where the room reports capture errors (the stand-in's own hook: no device is opened). */
        public AudioRecordErrorCallback recordErrors() { return recordErrors; }
    }
}
