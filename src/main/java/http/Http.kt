package http

/**
 * One HTTP header or query pair.
 */
data class StringPair(
    val key: String,
    val value: String,
)

/**
 * Request method, sent as a 1-based tag in declaration order.
 */
enum class HttpMethod { GET, POST, PUT, DELETE }

/**
 * An HTTP response as HttpClient.request returns it.
 */
data class ReturnValue(
    val status: UShort,
    val headers: List<StringPair>,
    val body: ByteArray,
)

/**
 * The error an HttpClient throws to report a failed request to the core.
 */
class InternalException(override val message: String) : Exception(message)
