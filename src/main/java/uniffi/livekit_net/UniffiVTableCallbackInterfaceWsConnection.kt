/*
 * JNA structure laying out the WsConnection callbacks as five native function slots: free, clone,
 * then send, recv and closeConnection, backed by Method0, Method1 and Method2. Native code reads
 * these slots by position, so FieldOrder must match the constructor. UniffiByValue passes the
 * table by value. Unset slots stay null.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

/**
 * VTable for WsConnection
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "send", "recv", "closeConnection")
open class UniffiVTableCallbackInterfaceWsConnection(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var send: UniffiCallbackInterfaceWsConnectionMethod0? = null,
    @JvmField var recv: UniffiCallbackInterfaceWsConnectionMethod1? = null,
    @JvmField var closeConnection: UniffiCallbackInterfaceWsConnectionMethod2? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        send: UniffiCallbackInterfaceWsConnectionMethod0? = null,
        recv: UniffiCallbackInterfaceWsConnectionMethod1? = null,
        closeConnection: UniffiCallbackInterfaceWsConnectionMethod2? = null,
    ) : UniffiVTableCallbackInterfaceWsConnection(uniffiFree, uniffiClone, send, recv, closeConnection,), Structure.ByValue

    /**
     * @suppress
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceWsConnection) {
        // All five slots are copied, so no callback from the previous table remains.
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        send = other.send
        recv = other.recv
        closeConnection = other.closeConnection
    }

}
