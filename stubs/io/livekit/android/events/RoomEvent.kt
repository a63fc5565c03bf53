// Stand-in for LiveKit's Android SDK room events: the events LiveKitVoiceRoom.kt maps, raised by
// the stand-in Room as the server would send them.
package io.livekit.android.events

import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

sealed class RoomEvent {
    class ActiveSpeakersChanged(val speakers: List<Participant>) : RoomEvent()
    class ParticipantConnected : RoomEvent()
    class ParticipantDisconnected : RoomEvent()
    class TrackPublished : RoomEvent()
    class TrackUnpublished : RoomEvent()
    class TrackSubscribed : RoomEvent()
    class TrackMuted : RoomEvent()
    class TrackUnmuted : RoomEvent()
    class Reconnecting : RoomEvent()
    class Reconnected : RoomEvent()
    class Disconnected : RoomEvent()
}

/** A room's events: delivered to the collectors present when raised. */
class RoomEvents {
    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 256)
    val events: SharedFlow<RoomEvent> get() = flow

    internal fun raise(event: RoomEvent) { flow.tryEmit(event) }
}
