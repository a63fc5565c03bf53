package livekit_net

import http.HttpMethod
import http.ReturnValue
import http.StringPair

/**
 * HTTP transport the core calls into; the app implements it.
 */
interface HttpClient {
    suspend fun request(method: HttpMethod, url: String, headers: List<StringPair>, body: ByteArray): ReturnValue
}
