/*
 * JNA structure laying out the HttpClient callbacks as native function slots, in the fixed order
 * free, clone, request, which native code reads by position. UniffiByValue passes the table by
 * value. uniffiSetValue overwrites every slot from another table. Unset slots stay null.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

/**
 * VTable for HttpClient
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "request")
open class UniffiVTableCallbackInterfaceHttpClient(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var request: UniffiCallbackInterfaceHttpClientMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        request: UniffiCallbackInterfaceHttpClientMethod0? = null,
    ) : UniffiVTableCallbackInterfaceHttpClient(uniffiFree, uniffiClone, request,), Structure.ByValue

    /**
     * @suppress
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceHttpClient) {
        // Every slot is copied, so no callback from the previous table remains.
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        request = other.request
    }

}
