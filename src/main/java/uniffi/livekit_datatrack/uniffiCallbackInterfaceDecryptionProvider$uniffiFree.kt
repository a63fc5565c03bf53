package uniffi.livekit_datatrack

object `uniffiCallbackInterfaceDecryptionProvider$uniffiFree` : UniffiCallbackInterfaceFree {
    override fun callback(`handle`: Long) {
        // Only this handle's entry is removed; handles made by clone need their own free.
        DecryptionProviderLifter.handleMap.remove(`handle`)
    }
}
