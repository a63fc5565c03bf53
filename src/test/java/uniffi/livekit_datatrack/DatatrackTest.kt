/*
 * Exercises the datatrack bindings in both directions: Kotlin calling the core's decryption and
 * encryption providers, and the core calling Kotlin providers through vtable entries reached by
 * JNA function pointers. Kotlin providers are registered in a lifter's handle map, and that handle
 * is what each entry receives. Each entry writes its result to an out buffer and sets a call
 * status: code 0 for success, 1 for the typed error serialized into error_buf, and 2 for any other
 * exception, whose text goes to error_buf. Converter round trips and checkCallStatus are tested on
 * their own.
 */
package uniffi.livekit_datatrack

import com.sun.jna.Callback
import com.sun.jna.CallbackReference
import com.sun.jna.Function
import java.nio.ByteBuffer
import l2.DecryptionFailed
import l2.DecryptionInfo
import l2.DecryptionProvider
import l2.EncryptionProvider
import l2.ErrorMessage
import l2.InvalidKey
import l2.SingleError
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.livekit_common.FfiConverterByteArray

class DatatrackTest {
    // Calls a vtable entry through its native function pointer, as the core does
    private fun Callback.core(vararg args: Any) {
        // Void.TYPE makes the invoke treat the entry as returning nothing; results come back
        // through the out and status arguments.
        Function.getFunction(CallbackReference.getFunctionPointer(this)).invoke(Void.TYPE, args)
    }

    /**
     * Same path for the clone entry, which returns the new handle as a long.
     */
    private fun Callback.coreClone(handle: Long) =
        Function.getFunction(CallbackReference.getFunctionPointer(this)).invoke(java.lang.Long.TYPE, arrayOf(handle)) as Long

    /**
     * keyIndex 255 becomes byte -1 when the alice provider below appends keyIndex.toByte().
     */
    private val info = DecryptionInfo(byteArrayOf(1, 2, 3), byteArrayOf(4, 5), 255u)

    /**
     * Arrays are compared by content with assertArrayEquals, field by field.
     */
    private fun assertInfo(expected: DecryptionInfo, actual: DecryptionInfo) {
        assertArrayEquals(expected.nonce, actual.nonce)
        assertArrayEquals(expected.ciphertext, actual.ciphertext)
        assertEquals(expected.keyIndex, actual.keyIndex)
    }

    /**
     * Allocates a RustBuffer of the string's UTF-8 byte length and writes the bytes with no length
     * prefix.
     */
    private fun utf8(text: String): RustBuffer.ByValue =
        RustBuffer.alloc(text.toByteArray().size.toULong()).also { it.asByteBuffer()!!.put(text.toByteArray()) }

    /**
     * Reads error_buf's len bytes as text, then frees the buffer, so a status passed here must not
     * be read again.
     */
    private fun message(status: UniffiRustCallStatus): String =
        ByteArray(status.error_buf.len.toInt()).also { status.error_buf.asByteBuffer()!!.get(it); RustBuffer.free(status.error_buf) }.decodeToString()

    // The core's providers, called through a cloned handle, give the core's typed error
    @Test
    fun coreProvidersCallTheCoreAndThrowItsError() {
        // The call goes to the core through a cloned handle, and the core's typed SingleError is
        // thrown with the core's message.
        val decryption = DecryptionProviderImpl(8L)
        assertEquals("livekit_datatrack stand-in: no decryption",
            assertThrows(SingleError::class.java) { decryption.decrypt(info, "alice") }.message)
        decryption.close()
        // After close the object no longer holds a usable handle, so calls fail with
        // IllegalStateException instead of reaching the core.
        assertThrows(IllegalStateException::class.java) { decryption.decrypt(info, "alice") }
        val encryption = EncryptionProviderImpl(10L)
        assertEquals("livekit_datatrack stand-in: no encryption",
            assertThrows(ErrorMessage::class.java) { encryption.encrypt(byteArrayOf(1)) }.message)
        // Handle 0 counts as no handle: cloning it before the call throws InternalException.
        assertEquals("uniffiCloneHandle() called on NoHandle object",
            assertThrows(InternalException::class.java) { DecryptionProviderImpl(0L).decrypt(info, "alice") }.message)
    }

    // The core calls a Kotlin provider through its vtable entries
    @Test
    fun decryptEntryWritesTheResultTheTypedErrorOrTheUnexpectedError() {
        val provider = object : DecryptionProvider {
            override fun decrypt(payload: DecryptionInfo, identity: String): ByteArray = when (identity) {
                "alice" -> payload.ciphertext + payload.keyIndex.toByte()
                "bob" -> throw SingleError("wrong key")
                else -> throw IllegalArgumentException("who is $identity")
            }
        }
        // insert returns the handle the core passes back to every entry; the provider stays in the
        // map until uniffiFree.
        val handle = DecryptionProviderLifter.handleMap.insert(provider)
        fun call(identity: String): Pair<uniffi.livekit_common.RustBuffer, UniffiRustCallStatus> {
            val out = uniffi.livekit_common.RustBuffer()
            val status = UniffiRustCallStatus()
            // The info goes in lowered form and the identity as a raw UTF-8 buffer; the entry
            // fills out and status.
            uniffiCallbackInterfaceDecryptionProvider.decrypt.core(handle, DecryptionInfoConverter.lower(info), utf8(identity), out, status)
            return out to status
        }
        val (out, ok) = call("alice")
        assertEquals(0.toByte(), ok.code)
        // out arrives by reference, so its fields are copied into a ByValue buffer before
        // FfiConverterByteArray.lift reads it.
        val value = uniffi.livekit_common.RustBuffer.ByValue().also { it.capacity = out.capacity; it.len = out.len; it.data = out.data }
        // Ciphertext [4, 5] plus keyIndex 255 as a byte (-1) gives [4, 5, -1].
        assertArrayEquals(byteArrayOf(4, 5, -1), FfiConverterByteArray.lift(value))
        val typed = call("bob").second
        // SingleError is the typed error, so it is code 1 with the error serialized in error_buf,
        // which SingleErrorConverter can read back.
        assertEquals(1.toByte(), typed.code)
        assertEquals("wrong key", SingleErrorConverter.lift(typed.error_buf).message)
        val unexpected = call("eve").second
        // Any other exception is code 2, with its toString text, class name first, in error_buf.
        assertEquals(2.toByte(), unexpected.code)
        assertTrue(message(unexpected).startsWith("java.lang.IllegalArgumentException: who is eve"))

        // Clone makes a second handle for the same provider, so freeing the first still leaves it
        // reachable through the clone.
        val cloned = uniffiCallbackInterfaceDecryptionProvider.uniffiClone.coreClone(handle)
        uniffiCallbackInterfaceDecryptionProvider.uniffiFree.core(handle)
        // lift reads the handle as a long from the buffer and returns the registered Kotlin object
        // itself.
        assertSame(provider, DecryptionProviderLifter.lift(ByteBuffer.allocate(8).putLong(0, cloned)))
        assertTrue(!DecryptionProviderLifter.handleMap.map.containsKey(handle))
    }

    @Test
    fun encryptEntryWritesTheResultTheTypedErrorOrTheUnexpectedError() {
        val provider = object : EncryptionProvider {
            // Payload size picks the outcome: 0 raises the typed ErrorMessage, 1 an unexpected
            // IllegalStateException, and any longer payload returns an info that wraps it.
            override fun encrypt(payload: ByteArray): DecryptionInfo = when (payload.size) {
                0 -> throw ErrorMessage("nothing to encrypt")
                1 -> throw IllegalStateException("no key")
                else -> DecryptionInfo(byteArrayOf(7), payload, 1u)
            }
        }
        val handle = EncryptionProviderLifter.handleMap.insert(provider)
        fun call(payload: ByteArray): Pair<RustBuffer, UniffiRustCallStatus> {
            val out = RustBuffer()
            val status = UniffiRustCallStatus()
            // The payload is lowered to a byte buffer; unlike decrypt, this entry takes no
            // identity.
            uniffiCallbackInterfaceEncryptionProvider.encrypt.core(handle, FfiConverterByteArray.lower(payload), out, status)
            return out to status
        }
        val (out, ok) = call(byteArrayOf(3, 4))
        assertEquals(0.toByte(), ok.code)
        val value = RustBuffer.ByValue().also { it.capacity = out.capacity; it.len = out.len; it.data = out.data }
        assertInfo(DecryptionInfo(byteArrayOf(7), byteArrayOf(3, 4), 1u), DecryptionInfoConverter.lift(value))
        val typed = call(byteArrayOf()).second
        assertEquals(1.toByte(), typed.code)
        assertEquals("nothing to encrypt", ErrorMessageConverter.lift(typed.error_buf).message)
        val unexpected = call(byteArrayOf(1)).second
        assertEquals(2.toByte(), unexpected.code)
        assertTrue(message(unexpected).startsWith("java.lang.IllegalStateException: no key"))
        val cloned = uniffiCallbackInterfaceEncryptionProvider.uniffiClone.coreClone(handle)
        uniffiCallbackInterfaceEncryptionProvider.uniffiFree.core(handle)
        // The clone handle still maps to the provider after the original handle is freed.
        assertSame(provider, EncryptionProviderLifter.handleMap.get(cloned))
    }

    @Test
    fun convertersWriteAndReadBackTheValuesTheCallsPass() {
        assertInfo(info, DecryptionInfoConverter.lift(DecryptionInfoConverter.lower(info)))
        // A Cyrillic message checks that multi-byte text survives the round trip, and the empty
        // message below checks a zero length.
        assertEquals("ключ", SingleErrorConverter.lift(SingleErrorConverter.lowerIntoRustBuffer(SingleError("ключ"))).message)
        assertEquals("", ErrorMessageConverter.lift(ErrorMessageConverter.lowerIntoRustBuffer(ErrorMessage(""))).message)
        assertArrayEquals(byteArrayOf(), FfiConverterByteArray.lift(FfiConverterByteArray.lower(byteArrayOf())))
        // The core sends a provider error with its message; Kotlin sends the variant only
        val sent = ErrorEnumConverter.lowerIntoRustBuffer(InvalidKey("x"))
        // Only the variant number is written: InvalidKey lowers to 3, with no message after it.
        assertEquals(3, sent.asByteBuffer()!!.getInt())
        RustBuffer.free(sent)
        // Twelve bytes: variant 1, a length of 4, then the four bytes of "late"; lifting gives
        // DecryptionFailed carrying that message.
        val fromCore = RustBuffer.alloc(12u).also { it.asByteBuffer()!!.putInt(1).putInt(4).put("late".toByteArray()) }
        val error = ErrorEnumConverter.lift(fromCore)
        assertTrue(error is DecryptionFailed && error.message == "late")
        // Lifting handle 12 gives a DecryptionProviderImpl, the class that calls into the core,
        // rather than a Kotlin provider.
        assertEquals(DecryptionProviderImpl::class.java, DecryptionProviderLifter.lift(ByteBuffer.allocate(8).putLong(0, 12L))::class.java)
    }

    @Test
    fun callStatusBecomesTheTypedErrorOrAnInternalException() {
        // Builds a status from a code and an error buffer; by default the buffer is an empty
        // ByValue.
        fun status(code: Int, buf: RustBuffer.ByValue = RustBuffer.ByValue()) = UniffiRustCallStatus().also { it.code = code.toByte(); it.error_buf = buf }
        assertEquals("core panicked", assertThrows(InternalException::class.java) {
            // With code 2, the raw UTF-8 text in the buffer becomes the InternalException message.
            RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status(2, utf8("core panicked")))
        }.message)
        assertEquals("Rust panic", assertThrows(InternalException::class.java) {
            // Code 2 with an empty buffer falls back to the fixed message "Rust panic".
            RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status(2))
        }.message)
        assertEquals("Unknown rust call status: 5", assertThrows(InternalException::class.java) {
            // Codes other than 0, 1 and 2 are reported as unknown, with the number in the message.
            RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status(5))
        }.message)
        assertEquals("Unexpected CALL_ERROR", assertThrows(InternalException::class.java) {
            // UnexpectedCallErrorHandler accepts no typed error, so code 1 is itself an internal
            // error.
            RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status(1, utf8("x")))
        }.message)
        assertEquals("bad", assertThrows(SingleError::class.java) {
            // With SingleError's handler, code 1 lifts error_buf into the thrown SingleError.
            RustCallHelper.checkCallStatus(SingleError.errorHandler, status(1, SingleErrorConverter.lowerIntoRustBuffer(SingleError("bad"))))
        }.message)
        // The 13-byte buffer holds one byte beyond the twelve written; SingleErrorConverter
        // rejects it with a RuntimeException.
        val junk = RustBuffer.alloc(13u).also { it.asByteBuffer()!!.putInt(1).putInt(4).put("late".toByteArray()) }
        assertThrows(RuntimeException::class.java) { SingleErrorConverter.lift(junk) }
    }
}
