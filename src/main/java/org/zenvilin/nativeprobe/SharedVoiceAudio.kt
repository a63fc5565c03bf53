/*
 * Builds one process-wide VoiceAudioPolicy on the first get() and binds it to the platform
 * AudioManager through a small mode, headset and speaker adapter. The same first call registers a
 * device callback that logs added and removed outputs. logRoute writes the current output and
 * input device types plus the audio mode to VoiceLog, and does nothing until get() has stored the
 * manager.
 */
package org.zenvilin.nativeprobe

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import org.zenvilin.nativeprobe.HeadsetTypes.HEADSETS

internal object SharedVoiceAudio {
  private var policy: VoiceAudioPolicy? = null
  private var manager: AudioManager? = null

  /**
   * Synchronized, so concurrent first calls build a single policy. Later calls return it whatever
   * context they pass.
   */
  @Synchronized fun get(context: Context): VoiceAudioPolicy {
    policy?.let { return it }
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    manager = audio
    try {
      audio.registerAudioDeviceCallback(object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(added: Array<out AudioDeviceInfo>) {
          if (added.isNotEmpty()) logRoute("added " + added.joinToString { VoiceRoute.name(it.type) })
        }
        override fun onAudioDevicesRemoved(removed: Array<out AudioDeviceInfo>) {
          if (removed.isNotEmpty()) logRoute("removed " + removed.joinToString { VoiceRoute.name(it.type) })
        }
      }, null)
    } catch (e: Exception) {}
    return VoiceAudioPolicy(object : VoiceAudioModePort {
      override fun set(mode: Int) { audio.mode = mode }
      override fun current() = audio.mode
      // True when any current output device's type is listed in HEADSETS.
      override fun headset() = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        .any { it.type in HEADSETS }
      override fun speaker(on: Boolean) {
      // On Android 12 and later, turning on selects the built-in speaker as communication device,
      // or does nothing if none is offered; turning off clears the choice. Older versions use the
      // speakerphone flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (on) audio.availableCommunicationDevices
          .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
          ?.let(audio::setCommunicationDevice) else audio.clearCommunicationDevice()
      } else { @Suppress("DEPRECATION") audio.isSpeakerphoneOn = on }
      }
    }, AudioManager.MODE_IN_COMMUNICATION, true).also { policy = it }
  }

  /**
   * Reads manager without locking; any exception while querying devices is swallowed.
   */
  fun logRoute(why: String) {
    val audio = manager ?: return
    try {
      VoiceLog.add(VoiceRoute.line(audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type },
        audio.getDevices(AudioManager.GET_DEVICES_INPUTS).map { it.type }, audio.mode, why))
    } catch (e: Exception) {}
  }
}
