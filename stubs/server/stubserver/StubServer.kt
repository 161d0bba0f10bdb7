// Stands in for the app's backends, which cannot be reached here: one loopback HTTP server
// (JDK com.sun.net.httpserver) that answers every host the app and its SDKs call, each under its own
// path prefix (see ROUTES), over in-memory state loaded from data.json beside this file.
// Start: StubServer.start(port) / stop(), or run stubserver.StubServerKt (args: [port] [data.json]).
package stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.Executors

typealias JMap = MutableMap<String, Any?>
typealias JList = MutableList<Any?>

/** One parsed request; [sub] is the path after the backend prefix, [session] the bearer's session. */
class Req(val ex: HttpExchange, val prefix: String, val sub: String) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath
    val seg: List<String> = sub.split('/').filter { it.isNotEmpty() }.map { decode(it) }
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
    val body: String = ex.requestBody.readBytes().toString(Charsets.UTF_8)
    val form: Map<String, String> by lazy { parseForm(body) }
    val json: JMap by lazy { (if (body.isBlank()) null else runCatching { Json.parse(body) }.getOrNull()) as? JMap ?: linkedMapOf() }
    var session: Session? = null
    val args = mutableListOf<String>()
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
    /** Basic credentials as (id, secret), URL-decoded as client_secret_basic sends them. */
    fun basic(): Pair<String, String>? = header("Authorization")?.takeIf { it.startsWith("Basic ", true) }?.let {
        val raw = runCatching { String(Base64.getDecoder().decode(it.substring(6).trim())) }.getOrNull() ?: return null
        val i = raw.indexOf(':').takeIf { i -> i >= 0 } ?: return null
        decode(raw.substring(0, i)) to decode(raw.substring(i + 1))
    }
    /** Form field, else JSON field (some callers send either). */
    fun param(vararg names: String): String? = names.firstNotNullOfOrNull { n ->
        form[n] ?: json[n]?.let { if (it is Double && it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
    }
    /** Matches method and path segments; "*" captures into [args]. */
    fun on(m: String, vararg pattern: String): Boolean {
        if (m != method || pattern.size != seg.size) return false
        val caught = mutableListOf<String>()
        for (i in pattern.indices) {
            if (pattern[i] == "*") caught += seg[i] else if (pattern[i] != seg[i]) return false
        }
        args.clear(); args += caught
        return true
    }
}

class Resp(val code: Int, val body: ByteArray? = null, val type: String = "application/json; charset=utf-8",
           val headers: Map<String, String> = emptyMap())

fun ok(value: Any?, code: Int = 200, headers: Map<String, String> = emptyMap()) =
    Resp(code, Json.write(value).toByteArray(), headers = headers)
fun noContent(code: Int = 204) = Resp(code)
/** The {"message": ...} error body the app's ErrorMessage/ErrorMessageModel parsers read. */
fun fail(code: Int, message: String, extra: Map<String, Any?> = emptyMap()) =
    ok(linkedMapOf<String, Any?>("message" to message, "code" to message, "status" to code) + extra, code)
fun html(title: String, body: String, code: Int = 200) = Resp(code,
    "<!doctype html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body>$body</body></html>".toByteArray(),
    "text/html; charset=utf-8")
fun redirect(location: String) = Resp(302, headers = mapOf("Location" to location))
fun unauthorized(detail: String = "A valid bearer token is required") = ok(linkedMapOf(
    "type" to "unauthorized", "title" to "Unauthorized", "status" to 401, "detail" to detail, "message" to "Unauthorized"), 401)

fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
fun decode(s: String): String = runCatching { URLDecoder.decode(s, "UTF-8") }.getOrDefault(s)
fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")
fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
}
fun money(v: Double) = Math.round(v * 100) / 100.0
fun moneyText(v: Double) = String.format(java.util.Locale.ROOT, "%.2f", v)

@Suppress("UNCHECKED_CAST")
fun Any?.m(): JMap = this as? JMap ?: linkedMapOf()
@Suppress("UNCHECKED_CAST")
fun Any?.l(): JList = this as? JList ?: mutableListOf()
fun Any?.d(): Double = when (this) { is Number -> toDouble(); is String -> toDoubleOrNull() ?: 0.0; else -> 0.0 }
fun Any?.s(): String? = when (this) { null -> null; is Double -> if (this % 1.0 == 0.0) toLong().toString() else toString(); else -> toString() }
/** A copy without the stub's own bookkeeping keys (those starting with '$'). */
fun pub(map: Any?): JMap = map.m().filterKeys { !it.startsWith("$") }.toMutableMap()

object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)
    fun parse(text: String): Any? = adapter.fromJson(text)
    fun write(v: Any?): String = StringBuilder().also { write(v, it) }.toString()
    private fun write(v: Any?, sb: StringBuilder) {
        when (v) {
            null -> sb.append("null")
            is String -> quote(v, sb)
            is Boolean -> sb.append(v)
            is Double, is Float -> {
                val d = (v as Number).toDouble()
                sb.append(if (d % 1.0 == 0.0 && Math.abs(d) < 1e15) d.toLong().toString() else d.toString())
            }
            is Number -> sb.append(v.toString())
            is Map<*, *> -> {
                sb.append('{')
                var first = true
                for ((k, x) in v) { if (!first) sb.append(','); first = false; quote(k.toString(), sb); sb.append(':'); write(x, sb) }
                sb.append('}')
            }
            is Iterable<*> -> {
                sb.append('[')
                var first = true
                for (x in v) { if (!first) sb.append(','); first = false; write(x, sb) }
                sb.append(']')
            }
            is Array<*> -> write(v.toList(), sb)
            else -> quote(v.toString(), sb)
        }
    }
    private fun quote(s: String, sb: StringBuilder) {
        sb.append('"')
        for (c in s) when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c < ' ' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
        sb.append('"')
    }
}

class StubServer private constructor(val port: Int, dataFile: File?) {
    val state = State(loadData(dataFile))
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"
    private val auth = AuthRoutes(state)
    private val wallet = WalletRoutes(state)
    private val shop = ShopRoutes(state)
    private val extras = RewardRoutes(state)
    private val sdk = SdkRoutes(state)
    private val cms = ContentfulRoutes(state)

    /** Prefix, bearer requirement ("app", "sdk" or null), handler. Longest prefix wins. */
    private val routes: List<Triple<String, String?, (Req) -> Resp?>> = listOf(
        Triple("/oidc/", null, auth::oidc),
        Triple("/sdk/oauth/", null, auth::sdkOAuth),
        Triple("/sdk/payment-auth/", null, auth::sdkOAuth),
        Triple("/sdk/api/", "sdk", sdk::api),
        Triple("/sdk/service/", null, sdk::service),
        Triple("/sdk/tracking", null, sdk::tracking),
        Triple("/api/", "app", wallet::api),
        Triple("/v3/", "app", wallet::v3),
        Triple("/cards", "app", wallet::cards),
        Triple("/digitalwallet/", "app", wallet::cards),
        Triple("/charges", "app", wallet::qrCharge),
        Triple("/pos/", null, wallet::pos),
        Triple("/beam/", "app", extras::beam),
        Triple("/referral/", "app", extras::referral),
        Triple("/giftcards/", null, extras::giftcards),
        Triple("/braze/", null, shop::braze),
        Triple("/static/", null, shop::static),
        Triple("/zip/", null, shop::zip),
        Triple("/stores/api/", null, shop::zip),
        Triple("/search/", null, shop::merchantSearch),
        Triple("/deals/", null, shop::deals),
        Triple("/google/", null, shop::google),
        Triple("/contentful/", null, cms::handle),
        Triple("/spaces/", null, cms::handle),
        Triple("/", null, shop::webPage),
    ).sortedByDescending { it.first.length }

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        createContext("/") { ex -> handle(ex) }
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val path = ex.requestURI.rawPath
            val (prefix, need, handler) = routes.first { path.startsWith(it.first) || path == it.first.trimEnd('/') }
            val r = Req(ex, prefix, path.removePrefix(prefix.trimEnd('/')))
            synchronized(state) {
                r.session = r.bearer()?.let { state.session(it) }
                when {
                    need != null && r.session?.kind != need -> unauthorized()
                    else -> handler(r) ?: fail(404, "NotFound", mapOf("path" to path))
                }
            }
        } catch (e: Exception) {
            fail(500, "ServerError", mapOf("detail" to e.toString()))
        }
        if (System.getProperty("stubserver.log") != null) println("${ex.requestMethod} ${ex.requestURI} -> ${resp.code}")
        resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (resp.body != null) ex.responseHeaders.add("Content-Type", resp.type)
        val body = resp.body
        ex.sendResponseHeaders(resp.code, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        if (body != null && body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
    }

    fun stop() { server.stop(0); (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow() }

    companion object {
        const val DEFAULT_PORT = 8099

        /** Starts a server on 127.0.0.1:[port] (0 picks a free port) with fresh state from data.json. */
        @JvmStatic @JvmOverloads
        fun start(port: Int = DEFAULT_PORT, dataFile: File? = null): StubServer =
            StubServer(port, dataFile).also {
                // data.json names the default address; point its links at the port actually bound.
                if (it.server.address.port != DEFAULT_PORT) walk(it.state.data) { s -> s.replace("127.0.0.1:$DEFAULT_PORT", "127.0.0.1:${it.server.address.port}") }
                it.server.start()
            }

        /** data.json: the given file, -Dstubserver.data, the class path (stubserver/data.json), or stubs/server/stubserver/ up from the working dir. */
        fun loadData(file: File?): JMap {
            val text = file?.readText()
                ?: System.getProperty("stubserver.data")?.let { File(it).readText() }
                ?: StubServer::class.java.getResourceAsStream("/stubserver/data.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: generateSequence(File("").absoluteFile) { it.parentFile }
                    .map { File(it, "stubs/server/stubserver/data.json") }.firstOrNull { it.isFile }?.readText()
                ?: error("stubserver: data.json not found (set -Dstubserver.data=PATH)")
            return resolveDates(Json.parse(text)).m()
        }

        /** "${now+14d}" / "${now-3d}" become ISO offset date-times relative to today. */
        private fun resolveDates(v: Any?): Any? = walk(v) { s ->
            Regex("""^\$\{now([+-]\d+)d}$""").find(s)?.let {
                OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS).plusDays(it.groupValues[1].toLong()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            } ?: s
        }

        /** Applies [f] to every string in a parsed JSON tree, in place. */
        fun walk(v: Any?, f: (String) -> Any?): Any? = when (v) {
            is String -> f(v)
            is MutableMap<*, *> -> v.m().apply { replaceAll { _, x -> walk(x, f) } }
            is MutableList<*> -> v.l().apply { replaceAll { walk(it, f) } }
            else -> v
        }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getenv("STUB_SERVER_PORT")?.toIntOrNull() ?: StubServer.DEFAULT_PORT
    val server = StubServer.start(port, args.getOrNull(1)?.let { File(it) })
    println("stub server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
