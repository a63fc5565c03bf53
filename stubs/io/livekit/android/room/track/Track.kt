// Stand-in for LiveKit's Android SDK tracks and publications (io.livekit.android.room.track):
// a remote publication's subscription and its audio track's volume are kept in memory.
package io.livekit.android.room.track

abstract class Track {
    enum class Kind { AUDIO, VIDEO }
}

class RemoteAudioTrack : Track() {
    @Volatile private var volume = 1.0

    /** The playout volume last set. */
    val currentVolume: Double get() = volume

    fun setVolume(volume: Double) { this.volume = volume }
}

open class TrackPublication(val sid: String, val kind: Track.Kind)

/** Its track is there while subscribed, as the server sends media only then. */
class RemoteTrackPublication(sid: String, kind: Track.Kind, subscribed: Boolean) : TrackPublication(sid, kind) {
    @Volatile var track: Track? = if (subscribed) RemoteAudioTrack() else null
        private set

    val subscribed: Boolean get() = track != null

    fun setSubscribed(subscribed: Boolean) {
        if (subscribed != this.subscribed) track = if (subscribed) RemoteAudioTrack() else null
    }
}

class LocalAudioTrackOptions(
    val noiseSuppression: Boolean = true,
    val echoCancellation: Boolean = true,
    val autoGainControl: Boolean = true,
    val highPassFilter: Boolean = true,
    val typingNoiseDetection: Boolean = true,
)
