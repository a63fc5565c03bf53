package org.zenvilin.nativeprobe

import android.media.AudioManager

/**
 * Picks the preferred audio output and microphone from the available Android audio
 * device types, and formats the result as a log line.
 */
object VoiceRoute {
    /**
     * These numbers match Android's AudioDeviceInfo device type values.
     */
    const val EARPIECE = 1
    const val SPEAKER = 2
    const val WIRED_HEADSET = 3
    const val WIRED_HEADPHONES = 4
    const val BT_SCO = 7
    const val BT_A2DP = 8
    const val USB_DEVICE = 11
    const val BUILTIN_MIC = 15
    const val USB_HEADSET = 22
    const val BLE_HEADSET = 26
    const val BLE_SPEAKER = 27

    /**
     * List order is the priority and the order of outputs is ignored: for {2, 3, 8} the result is
     * BT_A2DP. With no match it is SPEAKER, even if unlisted; BT_SCO and EARPIECE are never
     * chosen.
     */
    fun output(outputs: Collection<Int>): Int =
        listOf(BT_A2DP, BLE_HEADSET, BLE_SPEAKER, USB_HEADSET, USB_DEVICE, WIRED_HEADSET, WIRED_HEADPHONES)
            .firstOrNull { it in outputs } ?: SPEAKER

    /**
     * A USB headset beats a wired headset; otherwise BUILTIN_MIC, whether listed or not.
     */
    fun mic(inputs: Collection<Int>): Int = listOf(USB_HEADSET, WIRED_HEADSET).firstOrNull { it in inputs } ?: BUILTIN_MIC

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
