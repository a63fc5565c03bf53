package org.zenvilin.nativeprobe

import kotlinx.coroutines.flow.Flow

/**
 * Voice room operations. connect and microphone suspend until the room answers.
 */
interface VoiceRoomPort {
    val events: Flow<VoiceEvent>
    suspend fun connect(url: String, token: String)
    suspend fun microphone(enabled: Boolean): Boolean
    /**
     * Muted identities, overall volume and per-identity gains are passed together in one call.
     */
    fun subscriptions(muted: Set<String>, volume: Float, gains: Map<String, Float>)
    fun participants(): List<String>
    fun disconnect()
    fun release()
}
