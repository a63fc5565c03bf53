/*
 * Serves the core's calls into a Kotlin encryption provider held under a handle in
 * EncryptionProviderLifter's map. encrypt lifts the payload bytes, calls the provider and lowers
 * the returned DecryptionInfo into the out buffer, setting the call status on failure. uniffiClone
 * and uniffiFree add and drop handles.
 */
package uniffi.livekit_datatrack

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import l2.DecryptionInfo
import l2.ErrorMessage
import uniffi.livekit_common.FfiConverterByteArray

object uniffiCallbackInterfaceEncryptionProvider {
    object encrypt : UniffiCallbackInterfaceEncryptionProviderMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `payload`: uniffi.livekit_common.RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus
        ) {
            val uniffiObj = EncryptionProviderLifter.handleMap.map.get(`uniffiHandle`)
                ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
            // The payload arrives as a 4-byte big-endian length and then the bytes; lift frees its
            // buffer and throws if any bytes remain past that length.
            val makeCall = { -> uniffiObj.`encrypt`(FfiConverterByteArray.lift(`payload`)) }
            val writeReturn = { value: DecryptionInfo -> uniffiOutReturn.setValue(DecryptionInfoConverter.lower(value)) }
            try {
                // Any Exception from lifting, the call or lowering is caught, so the out buffer is
                // set only on success.
                writeReturn(makeCall())
            } catch (e: Exception) {
                // ErrorMessage is code 1 in ErrorMessageConverter's form. Any other Exception
                // is code 2 and carries its stack trace.
                if (e is ErrorMessage) {
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = ErrorMessageConverter.lowerIntoRustBuffer(e)
                } else {
                    // Unexpected errors are reported as their UTF-8 encoded stack trace
                    val message = try {
                        e.stackTraceToString()
                    } catch (ignored: Throwable) {
                        ""
                    }
                    uniffiCallStatus.code = 2
                    val byteBuf = Charsets.UTF_8.newEncoder().run {
                        onMalformedInput(CodingErrorAction.REPORT)
                        encode(CharBuffer.wrap(message))
                    }
                    // The stack trace is copied in as bare UTF-8 bytes, sized by the encoder's
                    // limit.
                    val rbuf = RustBufferHelper.alloc(byteBuf.limit().toULong())
                    rbuf.asByteBuffer()!!.put(byteBuf)
                    uniffiCallStatus.error_buf = rbuf
                }
            }
        }
    }

    object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(`handle`: Long): Long {
            val handleMap = EncryptionProviderLifter.handleMap
            val obj = handleMap.map.get(`handle`)
                ?: throw InternalException("UniffiHandleMap.clone: Invalid handle")
            // Both handles then name one provider, and each needs its own uniffiFree.
            return handleMap.insert(obj)
        }
    }

    object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(`handle`: Long) {
            EncryptionProviderLifter.handleMap.remove(`handle`)
        }
    }
}
