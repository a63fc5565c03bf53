/*
 * JNA structure laying out the WsClient callbacks as native function slots, in the fixed order
 * free, clone, connect, which native code reads by position. UniffiByValue passes the table by
 * value. uniffiSetValue overwrites every slot from another table. Unset slots stay null.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

/**
 * VTable for WsClient
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "connect")
open class UniffiVTableCallbackInterfaceWsClient(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var connect: UniffiCallbackInterfaceWsClientMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        connect: UniffiCallbackInterfaceWsClientMethod0? = null,
    ) : UniffiVTableCallbackInterfaceWsClient(uniffiFree, uniffiClone, connect,), Structure.ByValue

    /**
     * @suppress
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceWsClient) {
        // Every slot is copied, so no callback from the previous table remains.
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        connect = other.connect
    }

}
