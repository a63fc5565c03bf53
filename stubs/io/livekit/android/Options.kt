// Stand-in for the option holders of LiveKit's Android SDK (io.livekit.android): plain values, only
// the ones LiveKitVoiceRoom.kt passes.
package io.livekit.android

import io.livekit.android.audio.NoAudioHandler
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.track.LocalAudioTrackOptions
import livekit.org.webrtc.audio.JavaAudioDeviceModule

class RoomOptions(
    val audioTrackCaptureDefaults: LocalAudioTrackOptions? = null,
    val audioTrackPublishDefaults: AudioTrackPublishDefaults? = null,
)

/** Only autoSubscribe is acted on by the stand-in. */
class ConnectOptions(
    val autoSubscribe: Boolean = true,
    val rtcConfig: Any? = null,
    val iceServers: List<Any>? = null,
    val audio: Boolean = false,
    val video: Boolean = false,
)

class LiveKitOverrides(val audioOptions: AudioOptions? = null)

class AudioOptions(
    val audioOutputType: AudioType? = null,
    val audioHandler: NoAudioHandler? = null,
    val javaAudioDeviceModule: JavaAudioDeviceModule? = null,
    val javaAudioDeviceModuleCustomizer: ((JavaAudioDeviceModule.Builder) -> Unit)? = null,
    val disableCommunicationModeWorkaround: Boolean = false,
    val audioProcessorOptions: Any? = null,
    val lastOption: Boolean = false,
)

sealed class AudioType {
    class MediaAudioType : AudioType()
}
