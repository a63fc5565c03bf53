/*
 * Wraps a LiveKit room as a VoiceRoomPort that joins with automatic subscription off, forwards a
 * reduced set of room events and manages the local microphone. Microphone use is gated by a
 * process-wide audio policy: each enable first claims it under this instance's owner token, and
 * failure, disconnect or release gives the claim back. subscriptions() is the only place remote
 * tracks get subscribed. It keeps a per-track cache of the last request, which the events flow
 * clears on reconnect so every request is sent again. disconnect() and release() flip flags that
 * later microphone() calls check.
 */
package org.zenvilin.nativeprobe

import android.media.MediaRecorder
import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.NoAudioHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.RemoteAudioTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.util.LoggingLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import livekit.org.webrtc.audio.JavaAudioDeviceModule

internal class LiveKitVoiceRoom(host: PartyVoiceBridge) : VoiceRoomPort {
  /**
   * Shared with every other room instance, since SharedVoiceAudio hands out one cached policy.
   */
  private val audio = SharedVoiceAudio.get(host.activity().applicationContext)
  /**
   * Identity token for this room's claim on the shared audio; acquire and release are both keyed
   * by it.
   */
  private val audioOwner = Any()

  init {
    // Initializers run in declaration order, so logging is switched off before LiveKit.create
    // below runs.
    LiveKit.loggingLevel = LoggingLevel.OFF
    LiveKit.enableWebRTCLogging = false
  }

  private val room: Room = LiveKit.create(
    host.activity().applicationContext,
    RoomOptions(audioTrackCaptureDefaults = LocalAudioTrackOptions(
      true, true,
      true, true, false,
    ), audioTrackPublishDefaults = AudioTrackPublishDefaults(32000, true, true)),
    overrides = LiveKitOverrides(
      audioOptions = AudioOptions(AudioType.MediaAudioType(), NoAudioHandler(), null,
        { builder ->
          builder.setUseHardwareAcousticEchoCanceler(false)
          // Both hardware echo cancelling and hardware noise suppression are turned off, so the
          // device's built-in effects are not used.
          builder.setUseHardwareNoiseSuppressor(false)
          builder.setAudioSource(MediaRecorder.AudioSource.MIC)
          // Record and playout error callbacks only write to VoiceLog and change no state; a null
          // message is logged as empty.
          builder.setAudioRecordErrorCallback(object : JavaAudioDeviceModule.AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(s: String?) { VoiceLog.add("mic init error: ${s ?: ""}") }
            override fun onWebRtcAudioRecordStartError(e: JavaAudioDeviceModule.AudioRecordStartErrorCode?, s: String?) {
              VoiceLog.add("mic start error $e: ${s ?: ""}")
            }
            override fun onWebRtcAudioRecordError(s: String?) { VoiceLog.add("mic error: ${s ?: ""}") }
          })
          builder.setAudioTrackErrorCallback(object : JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(s: String?) { VoiceLog.add("playout init error: ${s ?: ""}") }
            override fun onWebRtcAudioTrackStartError(e: JavaAudioDeviceModule.AudioTrackStartErrorCode?, s: String?) {
              VoiceLog.add("playout start error $e: ${s ?: ""}")
            }
            override fun onWebRtcAudioTrackError(s: String?) { VoiceLog.add("playout error: ${s ?: ""}") }
          })
        }, true, null, true)))

  /**
   * A cold flow: each collector starts its own collection of the room's events, and events with no
   * mapping are skipped rather than emitted. On Reconnected the subscription cache is cleared, so
   * the next subscriptions() call resends setSubscribed for every track.
   */
  override val events: Flow<VoiceEvent> = flow {
    room.events.events.collect { event ->
      val mapped = when (event) {
        is RoomEvent.ActiveSpeakersChanged ->
          VoiceEvent.Speakers(event.speakers.mapNotNull { it.identity?.value })
        is RoomEvent.TrackPublished, is RoomEvent.TrackSubscribed, is RoomEvent.TrackUnpublished,
        is RoomEvent.ParticipantConnected, is RoomEvent.ParticipantDisconnected,
        is RoomEvent.TrackMuted, is RoomEvent.TrackUnmuted -> VoiceEvent.TracksChanged
        is RoomEvent.Reconnecting -> VoiceEvent.Reconnecting
        is RoomEvent.Reconnected -> { desired.clear(); VoiceEvent.Reconnected }
        is RoomEvent.Disconnected -> VoiceEvent.Disconnected
        else -> null
      } ?: return@collect
      emit(mapped)
    }
  }

  override suspend fun connect(url: String, token: String) {
    SharedVoiceAudio.logRoute("connect")
    // Tracks are not subscribed automatically; subscriptions() decides.
    room.connect(url, token, ConnectOptions(false, null, null, false, false))
  }

  /**
   * Only enabling needs a live room and a successful claim on the shared audio; disabling goes
   * straight to the SDK. The claim is given back if the SDK reports failure, or if disconnected
   * became true while the call was suspended.
   */
  override suspend fun microphone(enabled: Boolean): Boolean {
    if (enabled && (disconnected || released || !audio.acquire(audioOwner))) return false
    try {
      val done = room.localParticipant.setMicrophoneEnabled(enabled)
      if (enabled) SharedVoiceAudio.logRoute("mic on")
      if (!done || disconnected) audio.release(audioOwner)
      return done
    } catch (error: Exception) {
      audio.release(audioOwner)
      throw error
    }
  }

  // Identities of remote participants; ":m" marks one whose microphone is off.
  override fun participants(): List<String> = room.remoteParticipants.values.mapNotNull {
    // Participants without an identity are dropped; a participant "p1" whose microphone is off is
    // listed as "p1:m".
    it.identity?.value?.let { id -> if (!it.isMicrophoneEnabled) "$id:m" else id }
  }

  /**
   * Volatile so that microphone() sees a disconnect made on another thread after its suspending
   * call returns.
   */
  @Volatile private var disconnected = false
  private var released = false

  /**
   * The audio claim is released even if room.disconnect throws. After release() the room is not
   * touched again.
   */
  override fun disconnect() {
    disconnected = true
    try {
      if (!released) room.disconnect()
    }
    finally { audio.release(audioOwner) }
  }

  /**
   * Idempotent. It also marks the room disconnected, so any later microphone(true) returns false.
   */
  override fun release() {
    if (released) return
    released = true
    disconnected = true
    desired.clear()
    try { room.release() }
    finally { audio.release(audioOwner) }
  }

  /**
   * Track sid mapped to the last subscribe value sent, in insertion order.
   */
  private val desired = LinkedHashMap<String, Boolean>()

  override fun subscriptions(muted: Set<String>, master: Float, gains: Map<String, Float>) {
    val seen = LinkedHashSet<String>()
    room.remoteParticipants.values.forEach { participant ->
      val identity = participant.identity?.value ?: return@forEach
      participant.trackPublications.values.forEach { publication ->
        val remote = publication as? RemoteTrackPublication ?: return@forEach
        // Only audio from identities outside muted is wanted, and other kinds are explicitly
        // unsubscribed. Wanted audio plays at master times the identity's gain (default 1),
        // clamped to 0..3. For example, master 2 and gain 2 give 4, which plays at 3.0; unwanted
        // tracks get 0.
        val want = publication.kind == Track.Kind.AUDIO && identity !in muted
        seen += remote.sid
        // A sid seen for the first time reads null, so its request is always sent. Later calls
        // send only changes.
        if (desired[remote.sid] != want) {
          desired[remote.sid] = want
          remote.setSubscribed(want)
        }
        (remote.track as? RemoteAudioTrack)?.setVolume(
          if (want) (master * (gains[identity] ?: 1f)).coerceIn(0f, 3f).toDouble() else 0.0)
      }
    }
    // Forgets sids that are no longer published, so a sid that reappears is requested again.
    desired.keys.retainAll(seen)
  }
}
