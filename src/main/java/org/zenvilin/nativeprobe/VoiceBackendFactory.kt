package org.zenvilin.nativeprobe

/**
 * Builds the voice backend: a [VoiceController] over a LiveKit room, with permission
 * checks delegated to the host bridge.
 */
object VoiceBackendFactory {
    /**
     * Lets Java callers write VoiceBackendFactory.create without INSTANCE; each call builds a new
     * controller.
     */
    @JvmStatic
    fun create(host: PartyVoiceBridge): PartyVoiceBackend =
        VoiceController(
            roomFactory = { LiveKitVoiceRoom(host) },
            permissionHost =
                object : VoicePermissionHost {
                    override fun granted(): Boolean = host.granted()

                    override fun request(token: Long): Boolean = host.request(token)
                },
        )
}
