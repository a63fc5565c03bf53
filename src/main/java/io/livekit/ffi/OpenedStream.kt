/*
 * Pairs an identity with an optional byte reader and text reader; destroy passes all three fields,
 * nulls included, to Disposable.destroy.
 */
package io.livekit.ffi

data class OpenedStream (
    var identity: kotlin.String
    , 
    var byteReader: ByteStreamReader?
    , 
    var textReader: TextStreamReader?
    ) : Disposable  {
    
    override fun destroy() {
        Disposable.destroy(
            this.identity,
            this.byteReader,
            this.textReader
        )
    }
    companion object
}
