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

/** Only autoSubscribe is acted on by the stand-in; the other values are kept as passed. */
class ConnectOptions(
    val autoSubscribe: Boolean = true,
    val second: Any? = null,
    val third: Any? = null,
    val fourth: Boolean = false,
    val fifth: Boolean = false,
)

class LiveKitOverrides(val audioOptions: AudioOptions? = null)

/** Only the audio device builder's customizer is acted on; the other values are kept as passed. */
class AudioOptions(
    val outputType: AudioType? = null,
    val handler: NoAudioHandler? = null,
    val deviceModule: JavaAudioDeviceModule? = null,
    val deviceModuleCustomizer: ((JavaAudioDeviceModule.Builder) -> Unit)? = null,
    val fifth: Boolean = false,
    val sixth: Any? = null,
    val seventh: Boolean = false,
)

sealed class AudioType {
    class MediaAudioType : AudioType()
}
