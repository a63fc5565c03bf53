/*
 * Maps sets of AudioDeviceInfo type codes to a preferred output and microphone by fixed priority
 * lists, and turns codes into short names for a single route log line. The functions keep no state
 * and depend only on their arguments.
 */
package org.zenvilin.nativeprobe

import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Picks the preferred audio output and microphone from the available Android audio
 * device types, and formats the result as a log line.
 */
object VoiceRoute {
    /**
     * Android's AudioDeviceInfo device types, by shorter names.
     */
    const val EARPIECE = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
    const val SPEAKER = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
    const val WIRED_HEADSET = AudioDeviceInfo.TYPE_WIRED_HEADSET
    const val WIRED_HEADPHONES = AudioDeviceInfo.TYPE_WIRED_HEADPHONES
    const val BT_SCO = AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    const val BT_A2DP = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
    const val USB_DEVICE = AudioDeviceInfo.TYPE_USB_DEVICE
    const val BUILTIN_MIC = AudioDeviceInfo.TYPE_BUILTIN_MIC
    const val USB_HEADSET = AudioDeviceInfo.TYPE_USB_HEADSET
    const val BLE_HEADSET = AudioDeviceInfo.TYPE_BLE_HEADSET
    const val BLE_SPEAKER = AudioDeviceInfo.TYPE_BLE_SPEAKER

    /**
     * Returns the first type in this order present in outputs, so Bluetooth A2DP outranks BLE, USB
     * and wired; e.g. speaker plus wired headset gives wired headset. With no match, including an
     * empty collection, the built-in speaker is returned even if it is absent.
     */
    fun output(outputs: Collection<Int>): Int =
        listOf(BT_A2DP, BLE_HEADSET, BLE_SPEAKER, USB_HEADSET, USB_DEVICE, WIRED_HEADSET, WIRED_HEADPHONES)
            .firstOrNull { it in outputs } ?: SPEAKER

    /**
     * Only USB or wired headset mics beat the built-in mic; a Bluetooth SCO input is never chosen.
     */
    fun mic(inputs: Collection<Int>): Int = listOf(USB_HEADSET, WIRED_HEADSET).firstOrNull { it in inputs } ?: BUILTIN_MIC

    /**
     * Unknown codes fall back to "type" plus the number, e.g. 99 gives type99.
     */
    fun name(type: Int): String =
        when (type) {
            EARPIECE -> "earpiece"
            SPEAKER -> "speaker"
            WIRED_HEADSET -> "wired-headset"
            WIRED_HEADPHONES -> "wired-headphones"
            BT_SCO -> "bt-sco"
            BT_A2DP -> "bt-a2dp"
            USB_DEVICE -> "usb"
            BUILTIN_MIC -> "phone-mic"
            USB_HEADSET -> "usb-headset"
            BLE_HEADSET -> "ble-headset"
            BLE_SPEAKER -> "ble-speaker"
            else -> "type$type"
        }

    /** One compact log line describing the chosen route. */
    fun line(
        outputs: Collection<Int>,
        inputs: Collection<Int>,
        mode: Int,
        why: String,
    ): String =
        "route ($why): out=${name(output(outputs))} mic=${name(mic(inputs))} " +
            "mode=${if (mode == AudioManager.MODE_NORMAL)
                "normal"
            else
                mode.toString()} " +
            "available-out=${outputs.distinct().sorted().joinToString("+") { name(it) }}"
}
