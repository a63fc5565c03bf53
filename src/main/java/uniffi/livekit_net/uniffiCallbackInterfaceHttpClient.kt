/*
 * Exposes an HttpClient held in HttpClientHandleMap to Rust as callback objects. request looks up
 * the client and starts its call as a GlobalScope async job, with one completer for the result and
 * one for failures. It records the job in jobHandleMap and hands Rust that handle together with
 * the dropped-future callback. uniffiClone and uniffiFree clone and remove client handles.
 */
package uniffi.livekit_net

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import livekit_net.HttpClient

internal object uniffiCallbackInterfaceHttpClient {
    internal object request : UniffiCallbackInterfaceHttpClientMethod0 {
        override fun callback(`uniffiHandle`: Long,`method`: RustBuffer.ByValue,`url`: RustBuffer.ByValue,`headers`: RustBuffer.ByValue,`body`: RustBuffer.ByValue,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct
            ) {
            val uniffiObj: HttpClient = HttpClientHandleMap.get(uniffiHandle)
            val coroutine = MethodCallCoroutine(uniffiObj,`method`,`url`,`headers`,`body`,)
            val errorCallback = RustBufferCallbackInvoker(uniffiFutureCallback, uniffiCallbackData)
            val completeCallback = ReturnValueCallback(uniffiFutureCallback, uniffiCallbackData)
            
            // Start the Foreign Future
            val foreignFutureHandle = GlobalScope.async(block = ForeignFutureCoroutine(coroutine, completeCallback, errorCallback))
            
            // The job is stored so that the handle passed to Rust with
            // uniffiForeignFutureDroppedCallbackImpl refers to this job.
            val handle = UniffiHelpers.jobHandleMap.insert(foreignFutureHandle)
            
            // Set the pointer
            val uniffiFutureDroppedCallbackStruct: UniffiForeignFutureDroppedCallbackStruct = UniffiForeignFutureDroppedCallbackStruct(
                handle,
                uniffiForeignFutureDroppedCallbackImpl
            )
            // The struct is written into the out-parameter Rust supplied rather than returned,
            // because the callback itself returns nothing.
            uniffiOutDroppedCallback.uniffiSetValue(uniffiFutureDroppedCallbackStruct)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(`uniffiHandle`: Long, ): Long {
            return HttpClientHandleMap.clone(uniffiHandle)
        }
        
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(`uniffiHandle`: Long, ) {
            HttpClientHandleMap.remove(uniffiHandle)
        }
        
    }
}
