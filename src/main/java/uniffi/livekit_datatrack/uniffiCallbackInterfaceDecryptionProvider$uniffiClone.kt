package uniffi.livekit_datatrack


object `uniffiCallbackInterfaceDecryptionProvider$uniffiClone` : UniffiCallbackInterfaceClone {
    /**
     * The same object is registered under a new handle, so each handle is freed separately. An
     * unknown handle throws.
     */
    override fun callback(`handle`: Long): Long {
        val handleMap = DecryptionProviderLifter.handleMap
        val obj = handleMap.map.get(`handle`)
            ?: throw InternalException("UniffiHandleMap.clone: Invalid handle")
        return handleMap.insert(obj)
    }
}
