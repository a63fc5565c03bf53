package l2

import uniffi.livekit_datatrack.CallErrorHandler
import uniffi.livekit_datatrack.EncryptionErrorHandler
import uniffi.livekit_datatrack.ErrorLiftHandler
import uniffi.livekit_datatrack.RustBuffer

/**
 * An encrypted data-track payload: what encrypt gives and decrypt takes.
 */
data class DecryptionInfo(
    val nonce: ByteArray,
    val ciphertext: ByteArray,
    val keyIndex: UByte,
)

/**
 * Decrypts data-track payloads; implemented by the core (DecryptionProviderImpl) or by the app.
 */
interface DecryptionProvider {
    @Throws(SingleError::class)
    fun decrypt(payload: DecryptionInfo, identity: String): ByteArray
}

/**
 * Encrypts data-track payloads; implemented by the core (EncryptionProviderImpl) or by the app.
 */
interface EncryptionProvider {
    @Throws(ErrorMessage::class)
    fun encrypt(payload: ByteArray): DecryptionInfo
}

/**
 * Decryption failed.
 */
class SingleError(override val message: String) : Exception(message) {
    companion object {
        val errorHandler = object : CallErrorHandler<SingleError> {
            override fun handleError(error_buf: RustBuffer.ByValue) = ErrorLiftHandler().liftError(error_buf)
        }
    }
}

/**
 * Encryption failed.
 */
class ErrorMessage(override val message: String) : Exception(message) {
    companion object {
        val errorHandler = object : CallErrorHandler<ErrorMessage> {
            override fun handleError(error_buf: RustBuffer.ByValue) = EncryptionErrorHandler().liftError(error_buf)
        }
    }
}

/**
 * What a provider reports to the core, as a flat error: the core sends the message, Kotlin only
 * the variant.
 */
sealed class ProviderError(override val message: String) : Exception(message)
class DecryptionFailed(message: String) : ProviderError(message)
class EncryptionFailed(message: String) : ProviderError(message)
class InvalidKey(message: String) : ProviderError(message)
class Other(message: String) : ProviderError(message)
