/*
 * Closed set of voice events; only Speakers carries data, a list of identity strings.
 */
package org.zenvilin.nativeprobe

sealed class VoiceEvent {
    object Disconnected : VoiceEvent()

    object Reconnected : VoiceEvent()

    object Reconnecting : VoiceEvent()

    object TracksChanged : VoiceEvent()

    data class Speakers(
        val identities: List<String>,
    ) : VoiceEvent()
}
