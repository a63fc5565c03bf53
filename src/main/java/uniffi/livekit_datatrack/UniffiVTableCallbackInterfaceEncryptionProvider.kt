/*
 * JNA structure for a native table of three callbacks in fixed order: free, clone and encrypt.
 * FieldOrder fixes the layout, so reordering fields would misplace callbacks on the native side.
 * UniffiByValue passes the table by value, and uniffiSetValue assigns all three entries from
 * another instance.
 */
package uniffi.livekit_datatrack

import com.sun.jna.Structure

@Structure.FieldOrder("uniffiFree", "uniffiClone", "encrypt")
internal open class UniffiVTableCallbackInterfaceEncryptionProvider(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var encrypt: UniffiCallbackInterfaceEncryptionProviderMethod0? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceEncryptionProvider) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        encrypt = other.encrypt
    }

    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        encrypt: UniffiCallbackInterfaceEncryptionProviderMethod0? = null,
    ) : UniffiVTableCallbackInterfaceEncryptionProvider(
        uniffiFree,
        uniffiClone,
        encrypt,
    ),
        Structure.ByValue
}
