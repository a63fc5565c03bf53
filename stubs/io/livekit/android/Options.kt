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

/** Only autoSubscribe is acted on by the stand-in; the other values are taken and ignored. */
@Suppress("UNUSED_PARAMETER")
class ConnectOptions(
    val autoSubscribe: Boolean = true,
    iceServers: Any? = null,
    rtcConfig: Any? = null,
    audio: Boolean = false,
    video: Boolean = false,
)

class LiveKitOverrides(val audioOptions: AudioOptions? = null)

/** Only the audio device builder's customizer is acted on; the other values are taken and ignored. */
@Suppress("UNUSED_PARAMETER")
class AudioOptions(
    outputType: AudioType? = null,
    handler: NoAudioHandler? = null,
    deviceModule: JavaAudioDeviceModule? = null,
    val deviceModuleCustomizer: ((JavaAudioDeviceModule.Builder) -> Unit)? = null,
    disableCommunicationModeWorkaround: Boolean = false,
    audioProcessorOptions: Any? = null,
    seventh: Boolean = false,
)

sealed class AudioType {
    class MediaAudioType : AudioType()
}
