/*
 * Holds an incoming stream manager together with its stream queue.
 */
package io.livekit.ffi

data class PolledIncomingDataStreamManager (
    var `manager`: IncomingDataStreamManager, 
    var `streams`: IncomingStreamQueue
) : Disposable {
    companion object {}
    override fun destroy() {
        // Releases both held objects through one call.
        Disposable.destroy(
            this.`manager`,
            this.`streams`
        )
    }
}
