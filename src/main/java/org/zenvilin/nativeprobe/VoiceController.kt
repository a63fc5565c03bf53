package org.zenvilin.nativeprobe

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.zenvilin.nativeprobe.VoiceControllerKt.MAX_GAIN

/**
 * The party voice session behind [PartyVoiceBridge]. Each connect uses a new room from roomFactory
 * and releases the previous one; the room's events drive the state. Calls come from native threads
 * and the UI thread: the fields are guarded by lock, and the room's suspend work runs one piece at a
 * time in the controller's own scope, which destroy() cancels; disconnect and the participant list
 * call the room on the caller's thread.
 */
class VoiceController(
    private val roomFactory: () -> VoiceRoomPort,
    private val permissionHost: VoicePermissionHost,
) : PartyVoiceBackend {
    companion object {
        // state()
        /** No session: never connected, or ended by disconnect() or destroy(). */
        const val STATE_IDLE = 0
        const val STATE_CONNECTING = 1
        const val STATE_CONNECTED = 2
        /** The room lost its server connection and is trying to resume it. */
        const val STATE_RECONNECTING = 3
        /** The server ended the session. */
        const val STATE_DISCONNECTED = 4
        /** connect failed; the reason is in the log. */
        const val STATE_FAILED = 5

        // micState()
        const val MIC_OFF = 0
        const val MIC_STARTING = 1
        const val MIC_ON = 2
        /** The room could not turn the microphone on. */
        const val MIC_FAILED = 3
        /** Turning the microphone on was refused: RECORD_AUDIO is not granted. */
        const val MIC_NO_PERMISSION = 4

        // permissionState()
        /** Not granted, and no answer yet. */
        const val PERMISSION_UNKNOWN = 0
        const val PERMISSION_GRANTED = 1
        /** The last request was answered with a denial. */
        const val PERMISSION_DENIED = 2
        /** A request is on screen. */
        const val PERMISSION_PENDING = 3
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1) +
        CoroutineExceptionHandler { _, error -> VoiceLog.add("voice error: $error") })
    private val lock = Any()
    private var room: VoiceRoomPort? = null
    /** The current session's work; null when there is no session. */
    private var session: Job? = null
    private var destroyed = false
    @Volatile private var connection = STATE_IDLE
    @Volatile private var mic = MIC_OFF
    @Volatile private var speakers = emptyList<String>()
    private var micWanted = false
    private val muted = HashSet<String>()
    private var volume = 1f
    private val gains = HashMap<String, Float>()
    /** Each request gets the next epoch; a result is taken only for the pending one. */
    private var permissionEpoch = 0L
    private var pendingEpoch: Long? = null
    private var denied = false

    override fun connect(url: String, token: String) {
        synchronized(lock) {
            if (destroyed) return
            val old = room
            session?.cancel()
            session = null
            room = null
            mic = MIC_OFF
            speakers = emptyList()
            if (old != null) scope.launch { old.release() }
            val next = try {
                roomFactory()
            } catch (e: Exception) {
                connection = STATE_FAILED
                VoiceLog.add("voice room failed: $e")
                return
            }
            room = next
            connection = STATE_CONNECTING
            val job = Job(scope.coroutineContext[Job])
            session = job
            scope.launch(job) {
                // Collecting starts before connecting, so no event of the new room is missed.
                val events = launch(start = CoroutineStart.UNDISPATCHED) { next.events.collect { event(next, it) } }
                try {
                    next.connect(url, token)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    events.cancel()
                    update(next) { connection = STATE_FAILED }
                    VoiceLog.add("voice connect failed: ${e.message ?: e}")
                    return@launch
                }
                if (!update(next) { connection = STATE_CONNECTED }) return@launch
                VoiceLog.add("voice connected")
                resend(next)
                if (synchronized(lock) { micWanted }) applyMic(next, true)
            }
        }
    }

    private fun current(from: VoiceRoomPort) = synchronized(lock) { room === from && session != null }

    /** Applies change only while from is the current session's room, so an old room changes nothing. */
    private fun update(from: VoiceRoomPort, change: () -> Unit): Boolean = synchronized(lock) {
        current(from).also { if (it) change() }
    }

    private suspend fun event(from: VoiceRoomPort, event: VoiceEvent) {
        var send = false
        var micAgain = false
        val taken = update(from) {
            when (event) {
                is VoiceEvent.Speakers -> speakers = event.identities
                VoiceEvent.TracksChanged -> send = connection == STATE_CONNECTED
                VoiceEvent.Reconnecting -> connection = STATE_RECONNECTING
                VoiceEvent.Reconnected -> {
                    connection = STATE_CONNECTED
                    send = true
                    // A mic asked for while reconnecting follows now.
                    micAgain = micWanted && mic != MIC_ON
                }
                VoiceEvent.Disconnected -> {
                    connection = STATE_DISCONNECTED
                    micWanted = false
                    mic = MIC_OFF
                    speakers = emptyList()
                }
            }
        }
        if (send) resend(from)
        if (micAgain) applyMic(from, true)
        if (taken && event == VoiceEvent.Disconnected) {
            VoiceLog.add("voice disconnected by the server")
            // Gives the audio hold back.
            from.disconnect()
        }
    }

    /** Runs in the scope: muted members unsubscribed, the others at volume x their gain. */
    private fun resend(to: VoiceRoomPort) {
        val (m, v, g) = synchronized(lock) { Triple(muted.toSet(), volume, gains.toMap()) }
        to.subscriptions(m, v, g)
    }

    private fun push() {
        synchronized(lock) {
            val r = room ?: return
            val job = session ?: return
            scope.launch(job) { if (current(r) && connection == STATE_CONNECTED) resend(r) }
        }
    }

    override fun setVolume(volume: Float) {
        synchronized(lock) { this.volume = volume.coerceAtLeast(0f) }
        push()
    }

    override fun setMuted(identity: String, muted: Boolean) {
        synchronized(lock) { if (muted) this.muted += identity else this.muted -= identity }
        push()
    }

    override fun setMemberGain(identity: String, volume: Float) {
        synchronized(lock) { gains[identity] = volume.coerceIn(0f, MAX_GAIN) }
        push()
    }

    override fun setMic(publish: Boolean) {
        synchronized(lock) {
            if (destroyed) return
            if (publish && !permissionHost.granted()) {
                mic = MIC_NO_PERMISSION
                VoiceLog.add("voice mic needs RECORD_AUDIO")
                return
            }
            // Kept for a connect still under way: the mic follows once connected.
            micWanted = publish
            val r = room
            val job = session
            // Turning the mic off also reaches a room that is reconnecting.
            val live = connection == STATE_CONNECTED || (!publish && connection == STATE_RECONNECTING)
            if (r == null || job == null || !live) {
                if (!publish) mic = MIC_OFF
                return
            }
            if (publish) mic = MIC_STARTING
            scope.launch(job) { applyMic(r, publish) }
        }
    }

    private suspend fun applyMic(to: VoiceRoomPort, on: Boolean) {
        if (on) update(to) { mic = MIC_STARTING }
        val done = try {
            to.microphone(on)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            VoiceLog.add("voice mic error: $e")
            false
        }
        update(to) { if (done) mic = if (on) MIC_ON else MIC_OFF else if (on) mic = MIC_FAILED }
        if (on && !done) VoiceLog.add("voice mic could not be turned on")
    }

    override fun disconnect() {
        val r = synchronized(lock) {
            session?.cancel()
            session = null
            micWanted = false
            mic = MIC_OFF
            speakers = emptyList()
            if (room != null) connection = STATE_IDLE
            room
        } ?: return
        // Done here rather than in the scope, so the microphone is free when this returns
        // (dictation starts right after).
        r.disconnect()
    }

    override fun requestPermission() {
        val epoch = synchronized(lock) {
            if (destroyed || pendingEpoch != null) return
            if (permissionHost.granted()) return
            (++permissionEpoch).also { pendingEpoch = it }
        }
        if (!permissionHost.request(epoch)) {
            synchronized(lock) { if (pendingEpoch == epoch) pendingEpoch = null }
            VoiceLog.add("voice mic permission request refused")
        }
    }

    override fun permission(epoch: Long, granted: Boolean) {
        synchronized(lock) {
            if (epoch != pendingEpoch) {
                VoiceLog.add("voice stale mic permission result dropped")
                return
            }
            pendingEpoch = null
            denied = !granted
        }
        VoiceLog.add("voice mic permission ${if (granted) "granted" else "denied"}")
    }

    override fun permissionState(): Int = synchronized(lock) {
        when {
            pendingEpoch != null -> PERMISSION_PENDING
            permissionHost.granted() -> PERMISSION_GRANTED
            denied -> PERMISSION_DENIED
            else -> PERMISSION_UNKNOWN
        }
    }

    /** A pause (also caused by the permission dialog) leaves the call running. */
    override fun pause() {}

    override fun resume() {}

    /**
     * Once stopped the app may not capture audio, so the mic is turned off (the native client
     * learns of it from the background epoch), and a permission result still on its way is stale.
     */
    override fun stop() {
        synchronized(lock) { pendingEpoch = null }
        if (mic != MIC_OFF || synchronized(lock) { micWanted }) setMic(false)
    }

    override fun destroy() {
        val r = synchronized(lock) {
            if (destroyed) return
            destroyed = true
            session?.cancel()
            session = null
            pendingEpoch = null
            connection = STATE_IDLE
            mic = MIC_OFF
            speakers = emptyList()
            room.also { room = null }
        }
        // Runs after any release still queued; the scope is cancelled once the room is released.
        scope.launch { r?.release() }.invokeOnCompletion { scope.cancel() }
    }

    override fun drainLog(): String = VoiceLog.drain()

    override fun participants(): String {
        val r = synchronized(lock) {
            room.takeIf { connection == STATE_CONNECTED || connection == STATE_RECONNECTING }
        } ?: return ""
        return r.participants().joinToString(",")
    }

    override fun speaking(): String = speakers.joinToString(",")

    override fun state(): Int = connection

    override fun micState(): Int = mic
}
