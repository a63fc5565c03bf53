package uniffi.livekit_datatrack

object `uniffiCallbackInterfaceEncryptionProvider$uniffiFree` : UniffiCallbackInterfaceFree {
    override fun callback(`handle`: Long) {
        // Only this handle's entry is removed; clones are freed separately.
        EncryptionProviderLifter.handleMap.remove(`handle`)
    }
}
