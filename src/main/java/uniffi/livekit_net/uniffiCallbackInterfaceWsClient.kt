/*
 * Exposes a WsClient held in WsClientHandleMap to Rust as callback objects. connect looks up the
 * client and starts the connection as a GlobalScope async job, passing the onEvent handle through.
 * It stores the job in jobHandleMap and writes that handle plus the dropped-future callback into
 * the out-parameter. uniffiClone and uniffiFree clone and remove client handles.
 */
package uniffi.livekit_net

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import livekit_net.WsClient

internal object uniffiCallbackInterfaceWsClient {
    internal object connect : UniffiCallbackInterfaceWsClientMethod0 {
        override fun callback(`uniffiHandle`: Long,`url`: RustBuffer.ByValue,`headers`: RustBuffer.ByValue,`onEvent`: Long,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct
            ) {
            val uniffiObj: WsClient = WsClientHandleMap.get(uniffiHandle)
            val coroutine = WsConnectCoroutine(uniffiObj,`url`,`headers`,`onEvent`,)
            val errorCallback = RustBufferCallbackInvoker(uniffiFutureCallback, uniffiCallbackData)
            val completeCallback = WsReturnValueCallback(uniffiFutureCallback, uniffiCallbackData)
            
            // Start the Foreign Future
            val foreignFutureHandle = GlobalScope.async(block = ForeignFutureCoroutine(coroutine, completeCallback, errorCallback))
            
            val handle = UniffiHelpers.jobHandleMap.insert(foreignFutureHandle)
            
            // Set the pointer
            val uniffiFutureDroppedCallbackStruct: UniffiForeignFutureDroppedCallbackStruct = UniffiForeignFutureDroppedCallbackStruct(
                handle,
                uniffiForeignFutureDroppedCallbackImpl
            )
            uniffiOutDroppedCallback.uniffiSetValue(uniffiFutureDroppedCallbackStruct)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(`uniffiHandle`: Long, ): Long {
            return WsClientHandleMap.clone(uniffiHandle)
        }
        
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(`uniffiHandle`: Long, ) {
            WsClientHandleMap.remove(uniffiHandle)
        }
        
    }
}
