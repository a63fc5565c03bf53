/*
 * Exercises the error and async paths of the call layer in three ways. uniffiCheckCallStatus is
 * fed hand-made statuses to check which exception each status code becomes. A copy of the package
 * is loaded through its own class loader, against a library that reports another contract version.
 * uniffiRustCallAsync is driven with lambdas given as the poll, complete and free functions.
 */
package io.livekit.ffi

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorPathTest {
    /**
     * Builds a status from a code and an error buffer, which is empty by default.
     */
    private fun status(code: Byte, buf: RustBuffer.ByValue = RustBuffer.ByValue()) = UniffiRustCallStatus.create(code, buf)

    /**
     * With the null error handler any failing status surfaces as InternalException; this returns
     * that exception's message.
     */
    private fun message(code: Byte, buf: RustBuffer.ByValue = RustBuffer.ByValue()) =
        assertThrows(InternalException::class.java) { uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status(code, buf)) }.message

    @Test
    fun statusCodesBecomeTheirExceptions() {
        // An unexpected error with an empty buffer falls back to "Rust panic". With a string in
        // the buffer, the message is that string.
        assertEquals("Rust panic", message(UNIFFI_CALL_UNEXPECTED_ERROR))
        assertEquals("stack overflow", message(UNIFFI_CALL_UNEXPECTED_ERROR, FfiConverterString.lower("stack overflow")))
        // A CALL_ERROR that reaches the null handler is not lifted, so the message is fixed
        // whatever the buffer holds.
        assertEquals("Unexpected CALL_ERROR", message(UNIFFI_CALL_ERROR, FfiConverterString.lower("x")))
        // Code 3 is not a known status code and is reported with its number.
        assertEquals("Unknown rust call status: 3", message(3))
        // With the typed handler, the buffer is lifted into the declared exception, reason
        // included.
        val typed = assertThrows(PacketDeliveryException.Failed::class.java) {
            uniffiCheckCallStatus(PacketDeliveryException.ErrorHandler, status(UNIFFI_CALL_ERROR, FfiConverterTypePacketDeliveryError.lower(PacketDeliveryException.Failed("late"))))
        }
        assertEquals("late", typed.reason)
    }

    @Test
    fun contractMismatchStopsTheBindingsLoading() {
        // The system property that selects which native library file the bindings load.
        val key = "uniffi.component.livekit_ffi.libraryOverride"
        val library = System.getProperty(key)
        // A fresh copy of the package, so its library objects initialize again.
        val loader = object : ClassLoader(javaClass.classLoader) {
            // Classes in io.livekit.ffi are defined again from the parent's bytes, and every other
            // class is delegated to the parent.
            override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
                if (!name.startsWith("io.livekit.ffi.")) return super.loadClass(name, resolve)
                findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
                    .let { defineClass(name, it, 0, it.size) }
            }
        }
        // Points the override at a library that reports a different contract version; the finally
        // block puts the original value back.
        System.setProperty(key, library.replace("liblivekit_ffi.so", "liblivekit_ffi_contract29.so"))
        try {
            val e = assertThrows(ExceptionInInitializerError::class.java) {
                // Initializing the library object runs the version check, whose failure arrives
                // wrapped in ExceptionInInitializerError.
                Class.forName("io.livekit.ffi.IntegrityCheckingUniffiLib", true, loader)
            }
            assertEquals("UniFFI contract version mismatch: try cleaning and rebuilding your project", e.cause!!.message)
        } finally {
            System.setProperty(key, library)
        }
        // The bindings loaded by the normal class loader are unaffected and still reach the core.
        assertEquals("0.0.0-stand-in", buildVersion())
    }

    @Test
    fun asyncCallPollsAgainOnWakeAndFreesADroppedFuture() = runBlocking {
        val polls = AtomicInteger()
        // The poll lambda answers WAKE on the first poll and READY on the second. The call
        // therefore polls twice before it completes with "done".
        val result = uniffiRustCallAsync(
            7L,
            { _, callback, data -> callback.callback(data, if (polls.incrementAndGet() == 1) UNIFFI_RUST_FUTURE_POLL_WAKE else UNIFFI_RUST_FUTURE_POLL_READY) },
            { _, _ -> "done" },
            { },
            { it },
            UniffiNullRustCallStatusErrorHandler,
        )
        assertEquals("done" to 2, result to polls.get())

        // A future that never wakes: cancelling the caller still frees it.
        val freed = CompletableDeferred<Long>()
        // With UNDISPATCHED the call runs up to its first suspension before launch returns, so it
        // is already waiting when the job is cancelled.
        val job = launch(start = CoroutineStart.UNDISPATCHED) {
            uniffiRustCallAsync(42L, { _, _, _ -> }, { _, _ -> Unit }, { freed.complete(it) }, { it }, UniffiNullRustCallStatusErrorHandler)
        }
        job.cancelAndJoin()
        assertTrue(job.isCancelled)
        // Cancellation still runs the free lambda, with the future handle 42.
        assertEquals(42L, freed.await())
    }
}
