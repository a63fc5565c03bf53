package datatrack

/**
 * Why publishing a data track failed; each variant carries the core's message. Variant numbers
 * 1 to 8 are the tags uniffi.livekit_datatrack.PublishExceptionConverter reads.
 */
sealed class PublishException(message: String) : Exception(message) {
    class Variant1(message: String) : PublishException(message)
    class Variant2(message: String) : PublishException(message)
    class Variant3(message: String) : PublishException(message)
    class Variant4(message: String) : PublishException(message)
    class Variant5(message: String) : PublishException(message)
    class Variant6(message: String) : PublishException(message)
    class Variant7(message: String) : PublishException(message)
    class Variant8(message: String) : PublishException(message)
}
