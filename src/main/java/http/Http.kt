package http

/**
 * One HTTP header or query pair: the app's Header under the name the bindings use.
 */
typealias StringPair = app.net.ffi.Header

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
