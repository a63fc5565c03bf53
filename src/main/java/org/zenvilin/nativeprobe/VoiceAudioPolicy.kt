/*
 * Tracks owners of communication audio mode: the first acquire saves the current mode, switches to
 * communication and turns on the speaker unless a headset is reported, and the last release undoes
 * this. Synchronized methods keep owners, saved mode and speaker flag consistent. With keepRoute,
 * only owners are tracked.
 */
package org.zenvilin.nativeprobe

/**
 * Switches the audio mode to communication while at least one owner holds it, and
 * restores the previous mode and speaker state when the last owner releases it.
 */
class VoiceAudioPolicy(
    private val audio: VoiceAudioModePort,
    private val communication: Int,
    private val keepRoute: Boolean = false,
) {
    private var previous: Int? = null
    private var speaker = false
    private val owners = linkedSetOf<Any>()

    @Synchronized
    fun acquire(owner: Any): Boolean {
        // A repeated acquire by the same owner succeeds without being counted twice, so one
        // release frees it.
        if (owner in owners) return true
        if (owners.isEmpty() && keepRoute) VoiceLog.add("audio route kept (no call mode, output = media route)")
        if (owners.isEmpty() && !keepRoute) {
            val previous = try {
                audio.current()
            } catch (_: Exception) {
                return false
            }
            try {
                audio.set(communication)
            } catch (_: Exception) {
                return false
            }
            // Saved only after set succeeds; if current or set throws, the owner is not added and
            // false is returned.
            this.previous = previous
            speaker = try {
                !audio.headset()
            } catch (_: Exception) {
                true
            }
            if (speaker) try {
                audio.speaker(true)
            } catch (_: Exception) {
            }
            VoiceLog.add("audio mode communication, output ${if (speaker) "speaker" else "headset"}")
        }
        owners += owner
        return true
    }

    @Synchronized
    fun release(owner: Any) {
        if (!owners.remove(owner) || owners.isNotEmpty()) return
        if (keepRoute) return
        val previous = this.previous
        this.previous = null
        if (speaker) {
            speaker = false
            try {
                audio.speaker(false)
            } catch (_: Exception) {
            }
        }
        try {
            // Restores only while the mode is still communication, leaving a mode changed
            // elsewhere alone.
            if (previous != null && audio.current() == communication) audio.set(previous)
        } catch (_: Exception) {
        }
    }
}
