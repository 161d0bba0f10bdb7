// Stands in for Contentful's Content Delivery API as com.contentful.java's CDAClient reads it
// (/contentful/spaces/{space}/environments/{env}/{locales|content_types|entries}, also at host root
// /spaces/...) and for the app's Contentful proxy (contentful_proxy_host: /contentful/entries?contentType=&ids=).
// Entries and assets come from data.json "contentful"; content types are derived from the entries'
// fields. In data.json a field value "@entry:ID" / "@asset:ID" is a link.
package stubserver

class ContentfulRoutes(private val s: State) {

    private val cms: JMap get() = s.data["contentful"].m()
    private val space get() = cms["spaceId"].s() ?: "space"
    private val env get() = cms["environment"].s() ?: "master"
    private val locale get() = cms["locale"].s() ?: "en-US"
    private val entries: List<JMap> get() = cms["entries"].l().map { it.m() }
    private val assets: List<JMap> get() = cms["assets"].l().map { it.m() }

    private fun link(type: String, id: String) = linkedMapOf("sys" to linkedMapOf("type" to "Link", "linkType" to type, "id" to id))

    private fun sys(id: String, type: String, extra: Map<String, Any?> = emptyMap()) = linkedMapOf<String, Any?>(
        "space" to link("Space", space), "environment" to link("Environment", env), "id" to id, "type" to type,
        "createdAt" to "2024-01-01T00:00:00.000Z", "updatedAt" to "2024-01-01T00:00:00.000Z", "revision" to 1) + extra

    private fun value(v: Any?): Any? = when {
        v is String && v.startsWith("@entry:") -> link("Entry", v.substring(7))
        v is String && v.startsWith("@asset:") -> link("Asset", v.substring(7))
        v is List<*> -> v.map { value(it) }
        else -> v
    }

    private fun entry(e: JMap) = linkedMapOf("sys" to sys(e["id"].s()!!, "Entry", mapOf("locale" to locale,
        "contentType" to link("ContentType", e["contentType"].s()!!))), "fields" to e["fields"].m().mapValues { value(it.value) })

    private fun asset(a: JMap) = linkedMapOf("sys" to sys(a["id"].s()!!, "Asset", mapOf("locale" to locale)),
        "fields" to linkedMapOf("title" to a["title"], "file" to linkedMapOf("url" to a["url"],
            "contentType" to (a["mimeType"] ?: "image/png"), "fileName" to a["url"].s()?.substringAfterLast('/'))))

    /** A content type whose field definitions follow the values its entries carry. */
    private fun contentType(id: String): JMap {
        val fields = LinkedHashMap<String, JMap>()
        for (e in entries.filter { it["contentType"] == id }) for ((k, v) in e["fields"].m()) {
            val f = linkedMapOf<String, Any?>("id" to k, "name" to k, "localized" to false, "required" to false, "disabled" to false)
            val first = (v as? List<*>)?.firstOrNull()
            fun linkType(x: Any?) = (x as? String)?.let { if (it.startsWith("@entry:")) "Entry" else if (it.startsWith("@asset:")) "Asset" else null }
            when {
                linkType(v) != null -> { f["type"] = "Link"; f["linkType"] = linkType(v) }
                v is List<*> -> { f["type"] = "Array"; f["items"] = linkType(first)?.let { linkedMapOf("type" to "Link", "linkType" to it) }
                    ?: linkedMapOf("type" to "Symbol") }
                v is String -> f["type"] = "Symbol"
                v is Boolean -> f["type"] = "Boolean"
                // The Delivery API takes field types from the space's content model. Here they are
                // guessed from the first entry that carries each field, so a value such as 3.0
                // makes an Integer field. Any string that is not a link becomes Symbol, even where
                // the model would say Text.
                v is Number -> f["type"] = if (v.toDouble() % 1.0 == 0.0) "Integer" else "Number"
                else -> f["type"] = "Object"
            }
            fields.putIfAbsent(k, f)
        }
        // displayField is always internalName here, even when no entry has that field. The
        // Delivery API reports the display field set in the content model, or null.
        return linkedMapOf("sys" to sys(id, "ContentType"), "name" to id, "displayField" to "internalName",
            "description" to null, "fields" to fields.values.toList())
    }

    private fun array(items: List<Any?>, skip: Int = 0, limit: Int = 100, includes: Map<String, Any?>? = null) =
        linkedMapOf<String, Any?>("sys" to linkedMapOf("type" to "Array"), "total" to items.size, "skip" to skip, "limit" to limit,
            "items" to items.drop(skip).take(limit)).apply { includes?.let { put("includes", it) } }

    fun handle(r: Req): Resp? {
        if (r.method != "GET") return null
        val seg = if (r.prefix == "/spaces/") r.path.split('/').filter { it.isNotEmpty() }.map { decode(it) } else r.seg
        if (r.prefix == "/contentful/" && seg == listOf("entries")) {
            if (r.bearer() != s.data["keys"].m()["contentfulProxyToken"]) return cdaError(401, "AccessTokenInvalid")
            val ids = runCatching { Json.parse(r.query["ids"].orEmpty()) }.getOrNull().l().map { it.s() }
            return entriesResponse(entries.filter { it["contentType"] == r.query["contentType"] && (ids.isEmpty() || it["id"] in ids) }, r.query)
        }
        val rest = when {
            seg.size >= 2 && seg[0] == "spaces" && seg[1] == space -> seg.drop(2)
            r.prefix == "/spaces/" || seg.firstOrNull() == "spaces" -> return cdaError(404, "NotFound")
            else -> return null
        }.let { if (it.size >= 2 && it[0] == "environments") { if (it[1] != env) return cdaError(404, "NotFound"); it.drop(2) } else it }
        val token = r.bearer() ?: r.query["access_token"]
        if (token != s.data["keys"].m()["contentfulDelivery"]) return cdaError(401, "AccessTokenInvalid")
        val q = r.query
        val skip = q["skip"]?.toIntOrNull() ?: 0
        // The Delivery API caps limit at 1000. This stub accepts any limit, with no upper bound.
        val limit = q["limit"]?.toIntOrNull() ?: 100
        // For a content type id that no entry uses, /content_types/{id} still answers 200 here,
        // with an empty field list. The Delivery API returns a 404 NotFound error for an unknown
        // content type.
        return when (rest) {
            emptyList<String>() -> ok(linkedMapOf("sys" to linkedMapOf("type" to "Space", "id" to space), "name" to "App content",
                "locales" to listOf(linkedMapOf("code" to locale, "default" to true, "name" to locale, "fallbackCode" to null))))
            listOf("locales") -> ok(array(listOf(linkedMapOf("code" to locale, "name" to locale, "default" to true,
                "fallbackCode" to null, "sys" to linkedMapOf("id" to "locale-1", "type" to "Locale", "version" to 1))), skip, limit))
            listOf("content_types") -> {
                val ids = (q["sys.id"] ?: q["sys.id[in]"])?.split(',')
                ok(array(entries.map { it["contentType"].s()!! }.distinct().filter { ids == null || it in ids }.map { contentType(it) }, skip, limit))
            }
            listOf("entries") -> {
                val ids = (q["sys.id"] ?: q["sys.id[in]"])?.split(',')
                entriesResponse(entries.filter { e -> (q["content_type"]?.let { e["contentType"] == it } ?: true) && (ids == null || e["id"] in ids) }, q)
            }
            listOf("assets") -> ok(array(assets.map { asset(it) }, skip, limit))
            else -> if (rest.size == 2 && rest[0] == "entries") entries.firstOrNull { it["id"] == rest[1] }?.let { ok(entry(it)) } ?: cdaError(404, "NotFound")
                else if (rest.size == 2 && rest[0] == "content_types") ok(contentType(rest[1])) else cdaError(404, "NotFound")
        }
    }

    /** The matching entries, with linked entries and assets up to `include` levels in "includes". */
    private fun entriesResponse(found: List<JMap>, q: Map<String, String>): Resp {
        val skip = q["skip"]?.toIntOrNull() ?: 0
        val limit = q["limit"]?.toIntOrNull() ?: 100
        val depth = (q["include"]?.toIntOrNull() ?: 1).coerceIn(0, 10)
        val page = found.drop(skip).take(limit)
        val seenEntries = page.map { it["id"].s() }.toMutableSet()
        val incEntries = mutableListOf<JMap>(); val incAssets = LinkedHashMap<String, JMap>()
        var level = page
        repeat(depth) {
            val links = level.flatMap { e -> e["fields"].m().values.flatMap { v -> (v as? List<*> ?: listOf(v)).mapNotNull { it as? String } } }
            links.filter { it.startsWith("@asset:") }.map { it.substring(7) }.forEach { id ->
                assets.firstOrNull { it["id"] == id }?.let { incAssets[id] = it } }
            level = links.filter { it.startsWith("@entry:") }.map { it.substring(7) }.filter { seenEntries.add(it) }
                .mapNotNull { id -> entries.firstOrNull { it["id"] == id } }
            incEntries += level
        }
        return ok(linkedMapOf<String, Any?>("sys" to linkedMapOf("type" to "Array"), "total" to found.size, "skip" to skip,
            "limit" to limit, "items" to page.map { entry(it) },
            "includes" to linkedMapOf("Entry" to incEntries.map { entry(it) }, "Asset" to incAssets.values.map { asset(it) })))
    }

    private fun cdaError(code: Int, id: String) = ok(linkedMapOf("sys" to linkedMapOf("type" to "Error", "id" to id),
        "message" to if (code == 401) "The access token you sent could not be found or is invalid." else "The resource could not be found.",
        "requestId" to s.id("req_")), code)
}
