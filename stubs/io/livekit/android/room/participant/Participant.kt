// Stand-in for LiveKit's Android SDK participants (io.livekit.android.room.participant).
package io.livekit.android.room.participant

import android.Manifest
import android.content.pm.PackageManager
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

abstract class Participant(identity: Identity?) {
    data class Identity(val value: String)

    @Volatile var identity: Identity? = identity
        internal set

    abstract val isMicrophoneEnabled: Boolean
}

/** Its microphone is on while it publishes an audio track. */
class RemoteParticipant(identity: Identity, publications: Map<String, TrackPublication>) : Participant(identity) {
    val trackPublications: Map<String, TrackPublication> = publications

    override val isMicrophoneEnabled: Boolean
        get() = trackPublications.values.any { it.kind == Track.Kind.AUDIO }
}

class LocalParticipant internal constructor(private val room: Room) : Participant(null) {
    @Volatile override var isMicrophoneEnabled = false
        private set

    /**
     * Turning the microphone on fails (false) outside a connected room, when the token grants no
     * publishing, or without RECORD_AUDIO, which is reported to the audio device's record callback.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        if (!enabled) { isMicrophoneEnabled = false; return true }
        if (!room.connected || !room.canPublish) return false
        if (room.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            room.audio.recordErrors()?.onWebRtcAudioRecordInitError("RECORD_AUDIO not granted")
            return false
        }
        isMicrophoneEnabled = true
        return true
    }
}

class AudioTrackPublishDefaults(
    val audioBitrate: Int? = null,
    val dtx: Boolean = true,
    val red: Boolean = true,
)
