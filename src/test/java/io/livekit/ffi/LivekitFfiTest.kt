/*
 * Calls the top-level functions and objects against the native library. The tests check that each
 * failure the core reports arrives as the expected Kotlin exception with its message. They also
 * check that the handle maps holding callback delegates and providers grow and shrink as ownership
 * passes to and from the core. Delegates lifted from a core handle are checked to call into the
 * core, and to refuse calls after destroy.
 */
package io.livekit.ffi

import java.time.Duration
import kotlinx.coroutines.runBlocking
import l2.DecryptionInfo
import l2.DecryptionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The calls into the core, run on the stand-in library the build makes.
@RunWith(RobolectricTestRunner::class)
class LivekitFfiTest {
    /**
     * The messages the core returns for data-track and data-stream calls.
     */
    private val tracksMissing = "livekit_ffi stand-in: data tracks are not available"
    private val streamsMissing = "livekit_ffi stand-in: data streams are not available"

    /**
     * A delegate with empty bodies, lowered only so that its handle-map entry can be counted.
     */
    private class TrackDelegate : RemoteDataTrackManagerDelegate {
        override fun onSignalRequest(request: ByteArray) {}
        override fun onTrackPublished(track: RemoteDataTrack) {}
        override fun onTrackUnpublished(sid: String) {}
    }

    private class Registry : RemoteParticipantRegistryDelegate {
        override fun remoteClientProtocol(identity: String) = 1
        override fun remoteCapabilities(identity: String) = listOf<ClientCapability>()
        override fun remoteIdentities() = listOf<String>()
    }

    @Test
    fun topLevelFunctionsLiftWhatTheCoreGives() {
        assertEquals("0.0.0-stand-in", buildVersion())
        // Bootstrapping log forwarding must not throw. Receive then gives null, meaning no entry
        // was pending.
        logForwardBootstrap(LogForwardFilter.DEBUG)
        assertNull(runBlocking { logForwardReceive() })
    }

    @Test
    fun tokenFunctionsThrowTheTypedErrorTheStatusGives() {
        val credentials = ApiCredentials("key", "secret")
        // Each token function fails with InvalidEnv, which the typed handler lifts from the core's
        // error buffer.
        val calls = listOf<() -> Any>(
            { tokenGenerate(TokenOptions(ttl = Duration.ofMinutes(5), identity = "alice"), credentials) },
            { tokenVerify("token", null) },
            { tokenClaimsFromUnverified("token") },
        )
        for (call in calls) {
            val e = assertThrows(AccessTokenException.InvalidEnv::class.java) { call() }
            assertEquals("livekit_ffi stand-in: tokens are not available", e.message)
        }
    }

    @Test
    fun dataStreamManagersFailAndTheCoreGivesTheRegistryBack() {
        // The call fails with InternalException carrying the core's message.
        assertEquals(streamsMissing, assertThrows(InternalException::class.java) { polledIncomingDataStreamManager(7UL) }.message)
        val registries = FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap
        // Lowering Registry adds a handle-map entry. Equal sizes after the failed call mean the
        // entry was released again.
        val before = registries.size
        assertEquals(streamsMissing, assertThrows(InternalException::class.java) { polledOutgoingDataStreamManager(Registry()) }.message)
        assertEquals(before, registries.size)
    }

    @Test
    fun remoteDataTrackManagerClonesItsHandlePerCallAndFreesItOnDestroy() {
        val delegates = FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap
        val before = delegates.size
        // Construction lowers the delegate into the handle map, which gains one entry.
        val manager = RemoteDataTrackManager(TrackDelegate(), null)
        assertEquals(before + 1, delegates.size)

        // The signal-response methods throw the declared Internal variant, while the packet and
        // resend calls below throw InternalException.
        val typed = assertThrows(HandleSignalResponseException.Internal::class.java) { manager.handleSfuJoinResponse(byteArrayOf(1)) }
        assertEquals(tracksMissing, typed.message)
        assertThrows(HandleSignalResponseException.Internal::class.java) { manager.handleSfuParticipantUpdate(byteArrayOf(1), "me") }
        assertThrows(HandleSignalResponseException.Internal::class.java) { manager.handleSubscriberHandles(byteArrayOf()) }
        assertEquals(tracksMissing, assertThrows(InternalException::class.java) { manager.handlePacketReceived(byteArrayOf(2)) }.message)
        assertEquals(tracksMissing, assertThrows(InternalException::class.java) { manager.resendSubscriptionUpdates() }.message)
        // Every call gave the core a clone, which the core took over: the manager still holds the delegate.
        assertEquals(before + 1, delegates.size)

        manager.destroy()
        // The last reference is gone: the core gives the delegate back through the registered vtable.
        assertEquals(before, delegates.size)
        assertThrows(IllegalStateException::class.java) { manager.resendSubscriptionUpdates() }
    }

    @Test
    fun remoteDataTrackManagerWithDecryptionFailsAndReleasesItsDelegate() {
        val delegates = FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap
        val before = delegates.size
        // Only lowered and counted; what decrypt does is not under test.
        val provider = object : DecryptionProvider {
            override fun decrypt(payload: DecryptionInfo, identity: String) = payload.ciphertext
        }
        // The provider's handle map belongs to the datatrack bindings' lifter, not to this
        // package.
        val providers = uniffi.livekit_datatrack.DecryptionProviderLifter.handleMap.map
        val providersBefore = providers.size
        // The equal sizes below show that neither the delegate nor the provider keeps a handle-map
        // entry after construction fails.
        val e = assertThrows(InternalException::class.java) { RemoteDataTrackManager(TrackDelegate(), provider) }
        assertEquals("livekit_ffi stand-in: decryption is not available", e.message)
        assertEquals(before, delegates.size)
        assertEquals(providersBefore, providers.size)
    }

    @Test
    fun coreSideDelegatesCallTheCoreWithTheirHandle() {
        // Lifting a raw handle gives the Impl class, whose methods call the core with that handle.
        val incoming = FfiConverterTypeIncomingDataStreamManagerDelegate.lift(2L)
        assertTrue(incoming is IncomingDataStreamManagerDelegateImpl)
        assertEquals(streamsMissing, assertThrows(InternalException::class.java) { incoming.onStreamClosed("s1", "alice") }.message)
        // The reader arguments cross to the core as their handles, 4 here and 6 below.
        assertThrows(InternalException::class.java) { incoming.onByteStreamOpened(ByteStreamReader(UniffiWithHandle, 4L), "alice") }
        assertThrows(InternalException::class.java) { incoming.onTextStreamOpened(TextStreamReader(UniffiWithHandle, 6L), "alice") }

        val local = FfiConverterTypeLocalDataTrackManagerDelegate.lift(8L)
        assertTrue(local is LocalDataTrackManagerDelegateImpl)
        assertEquals(tracksMissing, assertThrows(InternalException::class.java) { local.onSignalRequest(byteArrayOf(1)) }.message)
        assertThrows(InternalException::class.java) { local.onPacketsAvailable(listOf(byteArrayOf(1), byteArrayOf())) }
        (local as Disposable).destroy()
        // After destroy the object refuses calls with IllegalStateException instead of calling the
        // core.
        assertThrows(IllegalStateException::class.java) { local.onSignalRequest(byteArrayOf()) }
        // Built with NoHandle, the call fails with InternalException rather than
        // IllegalStateException.
        assertThrows(InternalException::class.java) { LocalDataTrackManagerDelegateImpl(NoHandle).onSignalRequest(byteArrayOf()) }

        // The async method runs a core future: poll, complete and free.
        val outgoing = FfiConverterTypeOutgoingDataStreamManagerDelegate.lift(10L)
        // The suspend method carries the core's message through the async call path.
        assertEquals(streamsMissing, assertThrows(InternalException::class.java) { runBlocking { outgoing.onPacketsAvailable(listOf(byteArrayOf(3))) } }.message)
    }
}
