// Stand-in for LiveKit's Android SDK entry point (io.livekit.android.LiveKit): the SDK's AAR
// dependencies are not served and WebRTC is native. Only what LiveKitVoiceRoom.kt uses.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room
import io.livekit.android.util.LoggingLevel
import livekit.org.webrtc.audio.JavaAudioDeviceModule

object LiveKit {
    @Volatile var loggingLevel = LoggingLevel.INFO
    @Volatile var enableWebRTCLogging = true

    /** Builds a room; the audio device customizer is applied to the builder the room keeps. */
    fun create(appContext: Context, options: RoomOptions = RoomOptions(), overrides: LiveKitOverrides = LiveKitOverrides()): Room {
        val audio = JavaAudioDeviceModule.Builder(appContext)
        overrides.audioOptions?.javaAudioDeviceModuleCustomizer?.invoke(audio)
        return Room(appContext, options, audio)
    }
}
