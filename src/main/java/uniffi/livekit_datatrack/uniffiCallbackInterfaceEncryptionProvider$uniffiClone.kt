package uniffi.livekit_datatrack


object `uniffiCallbackInterfaceEncryptionProvider$uniffiClone` : UniffiCallbackInterfaceClone {
    /**
     * The object is stored again under a fresh handle. An unknown handle throws.
     */
    override fun callback(`handle`: Long): Long {
        val handleMap = EncryptionProviderLifter.handleMap
        val obj = handleMap.map.get(`handle`)
            ?: throw InternalException("UniffiHandleMap.clone: Invalid handle")
        return handleMap.insert(obj)
    }
}
