package datatrack

/**
 * Why pushing a frame to a data track failed; each variant carries the core's message. Tags 1 and
 * 2 are the ones uniffi.livekit_datatrack.PushFrameErrorReasonConverter reads.
 */
sealed class PushFrameErrorReason(message: String) : Exception(message) {
    class Variant1(message: String) : PushFrameErrorReason(message)
    class Variant2(message: String) : PushFrameErrorReason(message)
}
