/*
 * Holds an outgoing stream manager together with its packet queue.
 */
package io.livekit.ffi

data class PolledOutgoingDataStreamManager (
    var `manager`: OutgoingDataStreamManager, 
    var `packets`: OutgoingPacketQueue
) : Disposable {
    companion object {}
    override fun destroy() {
        // Releases both held objects through one call.
        Disposable.destroy(
            this.`manager`,
            this.`packets`
        )
    }
}
