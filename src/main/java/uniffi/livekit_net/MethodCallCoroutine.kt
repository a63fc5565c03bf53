/*
 * MethodCallCoroutine wraps an HttpClient.request call in a suspend lambda, so nothing is lifted
 * until the lambda runs. The private function lifts the method, URL, headers and body buffers in
 * that order and passes them to client.request.
 */
package uniffi.livekit_net

import http.ReturnValue
import livekit_net.HttpClient

// The HttpClient.request call the core awaits, lifting its arguments when it runs
internal fun MethodCallCoroutine(
    client: HttpClient,
    methodBuf: RustBuffer.ByValue,
    urlBuf: RustBuffer.ByValue,
    headersBuf: RustBuffer.ByValue,
    bodyBuf: RustBuffer.ByValue,
): suspend () -> ReturnValue = { methodCallCoroutine(client, methodBuf, urlBuf, headersBuf, bodyBuf) }

private suspend fun methodCallCoroutine(
    client: HttpClient,
    methodBuf: RustBuffer.ByValue,
    urlBuf: RustBuffer.ByValue,
    headersBuf: RustBuffer.ByValue,
    bodyBuf: RustBuffer.ByValue,
): ReturnValue {
    val method = FfiConverterUtils.lift(HttpMethodConverter, methodBuf)
    val url = try {
        // The URL buffer holds bare UTF-8 bytes, len of them, with no length prefix. The finally
        // block frees it even if decoding throws.
        val bytes = ByteArray(urlBuf.len.toInt())
        urlBuf.asByteBuffer()!!.get(bytes)
        String(bytes, Charsets.UTF_8)
    } finally {
        RustBuffer.freeRustBuffer(urlBuf)
    }

    val headers = FfiConverterUtils.lift(StringPairListConverter, headersBuf)
    val body = FfiConverterUtils.lift(RawBytesConverter, bodyBuf)

    return client.request(method, url, headers, body)
}
