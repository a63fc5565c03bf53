// Stand-in for LiveKit's Android SDK Room (io.livekit.android.room.Room), which here also stands in
// for the LiveKit server: connect checks the URL and token, and the remote participants, their audio
// publications, subscriptions and volumes are kept in memory. A caller (a test, a run) plays the
// server through addRemoteParticipant, removeRemoteParticipant, activeSpeakers, reconnecting,
// reconnected and drop; rooms not yet released are listed in Room.open.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.ConnectOptions
import io.livekit.android.RoomOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.RoomEvents
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import java.net.URI
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import livekit.org.webrtc.audio.JavaAudioDeviceModule
import org.json.JSONObject

class Room internal constructor(
    internal val context: Context,
    val options: RoomOptions,
    internal val audio: JavaAudioDeviceModule.Builder,
) {
    val events = RoomEvents()
    val localParticipant = LocalParticipant(this)
    private val remotes = LinkedHashMap<Participant.Identity, RemoteParticipant>()
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant>
        get() = synchronized(remotes) { LinkedHashMap(remotes) }

    @Volatile internal var connected = false
    @Volatile internal var canPublish = false
    @Volatile private var autoSubscribe = true
    @Volatile private var released = false
    private var tracks = 0

    init { open += this }

    /**
     * Fails with IllegalArgumentException on a URL that is not ws(s)/http(s) with a host, and on a
     * token that is not a JWT whose claims name an identity (sub), grant roomJoin and are not
     * expired. The token's canPublish grant (default true) decides whether the microphone may be on.
     */
    suspend fun connect(url: String, token: String, options: ConnectOptions) {
        check(!released) { "room released" }
        val uri = try { URI(url) } catch (e: Exception) { null }
        require(uri != null && uri.scheme in setOf("ws", "wss", "http", "https") && !uri.host.isNullOrEmpty()) {
            "invalid url: $url"
        }
        val claims = try {
            val parts = token.split('.')
            require(parts.size == 3 && parts.all { it.isNotEmpty() })
            JSONObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8))
        } catch (e: Exception) {
            throw IllegalArgumentException("invalid token")
        }
        val grant = claims.optJSONObject("video")
        require(claims.optString("sub").isNotEmpty() && grant?.optBoolean("roomJoin") == true) { "token grants no room join" }
        require(!claims.has("exp") || claims.getLong("exp") > System.currentTimeMillis() / 1000) { "token expired" }
        canPublish = grant.optBoolean("canPublish", true)
        autoSubscribe = options.autoSubscribe
        localParticipant.identity = Participant.Identity(claims.getString("sub"))
        connected = true
    }

    fun disconnect() {
        if (!connected) return
        connected = false
        synchronized(remotes) { remotes.clear() }
        events.raise(RoomEvent.Disconnected())
    }

    fun release() {
        disconnect()
        released = true
        open -= this
    }

    /** Server side: a participant joins, publishing one audio track when its microphone is on. */
    fun addRemoteParticipant(identity: String, microphone: Boolean = true): RemoteParticipant {
        val publications = LinkedHashMap<String, RemoteTrackPublication>()
        if (microphone) {
            val sid = synchronized(remotes) { "TR_${++tracks}" }
            publications[sid] = RemoteTrackPublication(sid, Track.Kind.AUDIO, autoSubscribe)
        }
        val participant = RemoteParticipant(Participant.Identity(identity), publications)
        synchronized(remotes) { remotes[participant.identity!!] = participant }
        events.raise(RoomEvent.ParticipantConnected())
        if (microphone) events.raise(RoomEvent.TrackPublished())
        return participant
    }

    fun removeRemoteParticipant(identity: String) {
        synchronized(remotes) { remotes.remove(Participant.Identity(identity)) } ?: return
        events.raise(RoomEvent.ParticipantDisconnected())
    }

    /** Server side: who is speaking now; the local participant is named by its token identity. */
    fun activeSpeakers(vararg identities: String) {
        val all = remoteParticipants.values + localParticipant
        events.raise(RoomEvent.ActiveSpeakersChanged(identities.mapNotNull { id -> all.firstOrNull { it.identity?.value == id } }))
    }

    fun reconnecting() = events.raise(RoomEvent.Reconnecting())

    /** Server side: the session is resumed on a new server connection, which starts with no subscriptions. */
    fun reconnected() {
        remoteParticipants.values.forEach { participant ->
            participant.trackPublications.values.forEach { (it as? RemoteTrackPublication)?.setSubscribed(false) }
        }
        events.raise(RoomEvent.Reconnected())
    }

    /** Server side: the server ends the session. */
    fun drop() = disconnect()

    companion object {
        /** Rooms created and not yet released, oldest first. */
        val open: MutableList<Room> = CopyOnWriteArrayList()
    }
}
