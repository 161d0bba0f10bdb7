package co.syvelix.sdk.common.internal.module

import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

private val MEDIA_TYPE_JSON = MediaType.get("application/json; charset=UTF-8")
private const val USER_AGENT_HEADER = "User-Agent"

const val CLIENT_ID_KEY_HEADER = "X-Client-Id"
const val API_KEY_HEADER = "X-Zip-Api-Key"
const val AUTHORIZATION_HEADER = "Authorization"

/**
 * Code 600 lies outside the standard 100–599 range, so it cannot match a server's status. The body
 * is empty but typed as JSON.
 */
fun Request.getCancelled(): Response =
    Response.Builder()
        .protocol(Protocol.HTTP_2)
        .code(600)
        .message("Request cancelled")
        .request(this)
        .body(ResponseBody.create(MEDIA_TYPE_JSON, ""))
        .build()
