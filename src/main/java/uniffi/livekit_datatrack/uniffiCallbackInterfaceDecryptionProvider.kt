/*
 * Serves the core's calls into a Kotlin decryption provider held under a handle. decrypt looks the
 * provider up in DecryptionProviderLifter's handle map, lifts the arguments and calls it. It then
 * writes the returned bytes to the out buffer, or an error to the call status. uniffiClone and
 * uniffiFree add and drop handles to the same provider.
 */
package uniffi.livekit_datatrack

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import l2.SingleError
import uniffi.livekit_common.FfiConverterByteArray

object uniffiCallbackInterfaceDecryptionProvider {
    object decrypt : UniffiCallbackInterfaceDecryptionProviderMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `payload`: RustBuffer.ByValue,
            `senderIdentity`: RustBuffer.ByValue,
            uniffiOutReturn: uniffi.livekit_common.RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus
        ) {
            // A handle missing from the map throws here, outside the try below, so no status is
            // set.
            val uniffiObj = DecryptionProviderLifter.handleMap.map.get(uniffiHandle)
                ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
            val makeCall = { ->
                uniffiObj.`decrypt`(
                    DecryptionInfoConverter.lift(`payload`),
                    try {
                        // senderIdentity holds len bytes of bare UTF-8 with no length prefix;
                        // finally frees its buffer even when reading fails.
                        val bytes = ByteArray(`senderIdentity`.len.toInt())
                        `senderIdentity`.asByteBuffer()!!.get(bytes)
                        String(bytes, Charsets.UTF_8)
                    } finally {
                        RustBufferHelper.free(`senderIdentity`)
                    },
                )
            }
            // The bytes are lowered as a 4-byte big-endian length and then the bytes, in a buffer
            // that livekit_common allocates.
            val writeReturn = { value: ByteArray -> uniffiOutReturn.setValue(FfiConverterByteArray.lower(value)) }
            try {
                // Lifting, the call and lowering all run inside this try, so a failure in any of
                // them lands in the status; only Exception is caught.
                writeReturn(makeCall())
            } catch (e: Exception) {
                // SingleError is reported as code 1 in its lowered form. Any other Exception
                // becomes code 2.
                if (e is SingleError) {
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = SingleErrorConverter.lowerIntoRustBuffer(e)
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
                    // The buffer holds exactly the encoded bytes with no prefix: a 10-character
                    // ASCII trace gives limit 10 and a 10-byte buffer.
                    val rbuf = RustBufferHelper.alloc(byteBuf.limit().toULong())
                    rbuf.asByteBuffer()!!.put(byteBuf)
                    uniffiCallStatus.error_buf = rbuf
                }
            }
        }
    }

    object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(`handle`: Long): Long {
            val handleMap = DecryptionProviderLifter.handleMap
            val obj = handleMap.map.get(`handle`)
                ?: throw InternalException("UniffiHandleMap.clone: Invalid handle")
            // The same provider now answers to both handles, and each is removed on its own by
            // uniffiFree.
            return handleMap.insert(obj)
        }
    }

    object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(`handle`: Long) {
            DecryptionProviderLifter.handleMap.remove(`handle`)
        }
    }
}
