// Stands in for the shopping and content backends: static_assets_url (/static/: web-properties.json,
// images), zip_base_url (/zip/: stores map search, category icons; host-root /stores/api/v2/google
// suggestion parsing), search_merchant_search_api (/search/merchants), deals_search_api
// (/deals/merchants: deals and merchant-by-host), Google-style suggestions (/google/complete/search),
// braze_rest_api_url (/braze/: subscription groups) and plain web pages for the app's other links.
package stubserver

import java.util.Base64

class ShopRoutes(private val s: State) {

    private val merchants: List<JMap> get() = s.data["merchants"].l().map { it.m() }
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    fun static(r: Req): Resp? = when {
        r.on("GET", "web-properties.json") -> ok(s.data["webProperties"])
        r.method == "GET" && r.seg.firstOrNull() == "img" -> Resp(200, png, "image/png")
        else -> null
    }

    // ---- Stores map ------------------------------------------------------------------------

    fun zip(r: Req): Resp? = when {
        r.on("GET", "stores", "api", "map", "search") -> storesSearch(r.query)
        r.on("POST", "v2", "google") || r.on("POST", "stores", "api", "v2", "google") -> googleParse(r)
        r.on("GET", "icons", "*") -> Resp(200, ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\">" +
            "<circle cx=\"12\" cy=\"12\" r=\"10\" fill=\"#1a0826\"/></svg>").toByteArray(), "image/svg+xml")
        else -> null
    }

    private fun storesSearch(q: Map<String, String>): Resp {
        val top = q["top_left_lat"].d(); val left = q["top_left_lon"].d()
        val bottom = q["bottom_right_lat"].d(); val right = q["bottom_right_lon"].d()
        val oLat = q["origin_lat"].d(); val oLon = q["origin_lon"].d()
        val category = q["category_id"].orEmpty()
        val size = q["size"]?.toIntOrNull() ?: 50
        fun dist(b: JMap) = b["location"].m().let { Math.hypot(it["lat"].d() - oLat, it["lon"].d() - oLon) }
        val found = merchants.filter { it["branches"].l().isNotEmpty() && (category.isEmpty() || category in it["categories"].l()) }
            .mapNotNull { m ->
                val inBox = m["branches"].l().map { it.m() }.filter { b ->
                    val loc = b["location"].m()
                    loc["lat"].d() in bottom..top && loc["lon"].d() in left..right
                }.sortedBy { dist(it) }
                if (inBox.isEmpty()) null else storeMerchant(m, inBox) to dist(inBox[0])
            }.sortedBy { it.second }.take(size).map { it.first }
        return ok(linkedMapOf("merchants" to found, "categoryIcons" to s.data["categoryIcons"].l()))
    }

    private fun storeMerchant(m: JMap, branches: List<JMap>) = linkedMapOf("id" to m["id"], "name" to m["name"],
        "branches" to branches, "backgroundImageUrl" to m["image"], "merchantUrl" to m["url"],
        "categories" to m["categories"], "salesChannel" to m["salesChannel"], "logoImageUrl" to m["logo"])

    // ---- Search ----------------------------------------------------------------------------

    /** Google-style suggestions: ["query", ["suggestion", ...]], from merchant names and tags. */
    fun google(r: Req): Resp? = when {
        // This stub ignores the client parameter and always answers in the JSON array form [query,
        // [suggestions]], while Google's suggest endpoint picks its output format by that
        // parameter. Its suggestions come only from merchant names and tags, plus three fixed
        // extras ("near me", "online", "deals") added to any non-empty query.
        r.on("GET", "complete", "search") -> {
            val q = r.query["q"].orEmpty().trim()
            val words = (merchants.map { it["name"].s()!! } + merchants.flatMap { it["tags"].l().map { t -> t.s()!! } }).distinct()
            val hits = if (q.isEmpty()) emptyList() else
                words.filter { it.contains(q, true) }.sortedBy { if (it.startsWith(q, true)) 0 else 1 } +
                    listOf("$q near me", "$q online", "$q deals")
            ok(listOf(q, hits.distinct().take(8)))
        }
        // Any other GET here gets a short HTML list linking the merchants whose name or tag
        // contains q, not a web search results page as Google's /search serves. A blank or missing
        // q gives an empty list.
        r.method == "GET" -> {
            val q = r.query["q"].orEmpty()
            html("$q - Search", merchants.filter { q.isNotBlank() && (it["name"].s()!!.contains(q, true) ||
                it["tags"].l().any { t -> t.s()!!.contains(q, true) }) }
                .joinToString("", "<ul>", "</ul>") { "<li><a href=\"${esc(it["url"].s()!!)}\">${esc(it["name"].s()!!)}</a></li>" })
        }
        else -> null
    }

    /** Parses what the app posts back: {"data": <suggestion response>} into {"searchResult": [...]}. */
    private fun googleParse(r: Req): Resp {
        val data = r.json["data"]
        val list = (if (data is List<*> && data.size > 1) data[1] else data) as? List<*> ?: emptyList<Any?>()
        return ok(linkedMapOf("searchResult" to list.mapNotNull { it?.toString() }))
    }

    fun merchantSearch(r: Req): Resp? {
        if (!r.on("GET", "merchants")) return null
        val q = r.query["q"].orEmpty().trim()
        val page = (r.query["p"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (r.query["size"]?.toIntOrNull() ?: 10).coerceAtLeast(1)
        val scored = merchants.mapNotNull { m ->
            val name = m["name"].s()!!
            val score = when {
                q.isEmpty() -> 0.0
                name.equals(q, true) -> 10.0
                name.startsWith(q, true) -> 5.0
                name.contains(q, true) -> 2.0
                m["tags"].l().any { it.s()!!.contains(q, true) } -> 1.0
                else -> return@mapNotNull null
            }
            m to score + m["marketingWeight"].d() / 100
        }.sortedByDescending { it.second }
        val pageItems = scored.drop((page - 1) * size).take(size)
        fun item(m: JMap, score: Double) = linkedMapOf("complete_images" to listOfNotNull(m["image"]), "images" to listOfNotNull(m["image"]),
            "logo_images" to listOfNotNull(m["logo"]), "profile_images" to listOfNotNull(m["image"]), "name" to m["name"],
            "has_images" to if (m["image"] != null) 1 else 0, "sales_channel" to m["salesChannel"], "id" to m["id"].s(),
            "type" to m["type"], "url" to m["url"], "marketing_weight" to m["marketingWeight"], "score" to score)
        val docs = linkedMapOf<String, Any?>()
        for (type in listOf("zip", "giftcard", "nonzip")) docs[type] = pageItems.filter { it.first["type"] == type }.map { item(it.first, it.second) }
        return ok(linkedMapOf("q" to q, "total" to scored.size, "size" to size, "page" to page, "docs" to docs))
    }

    // ---- Deals and merchant lookup ----------------------------------------------------------

    private fun details(m: JMap, offers: Boolean) = linkedMapOf("id" to m["id"].s(), "name" to m["name"],
        "images" to listOfNotNull(m["image"]), "profile_images" to listOfNotNull(m["image"]), "logo_images" to listOfNotNull(m["logo"]),
        "marketing_weight" to m["marketingWeight"], "url" to m["url"], "online" to m["online"], "instore" to m["instore"],
        "unavailable" to false, "tags" to m["tags"], "type" to m["type"], "score" to m["marketingWeight"].d().toInt(),
        "url_key" to m["host"], "offers" to if (offers) m["offers"].l() else emptyList<Any?>())

    fun deals(r: Req): Resp? {
        if (!r.on("GET", "merchants")) return null
        val host = r.query["url"]
        if (host != null) {
            val h = host.removePrefix("https://").removePrefix("http://").substringBefore('/').removePrefix("www.").lowercase()
            val m = merchants.firstOrNull { it["type"] != "nonzip" && (h == it["host"] || h.endsWith("." + it["host"])) }
                ?: return ok(linkedMapOf("items" to emptyList<Any?>(), "total" to 0, "page" to 1,
                    "facets" to linkedMapOf("offers" to 0, "vcn" to vcn(null))))
            return ok(linkedMapOf("items" to listOf(details(m, true)), "total" to 1, "page" to 1,
                "facets" to linkedMapOf("offers" to m["offers"].l().size, "vcn" to vcn(m))))
        }
        val page = (r.query["p"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val n = (r.query["n"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val withOffers = merchants.filter { r.query["f"] != "offers" || it["offers"].l().isNotEmpty() }
            .sortedByDescending { it["marketingWeight"].d() }
        return ok(linkedMapOf("items" to withOffers.drop((page - 1) * n).take(n).map { details(it, true) },
            "total" to withOffers.size, "page" to page))
    }

    private fun vcn(m: JMap?): JMap = m?.get("vcn").m().let { v ->
        linkedMapOf("general" to (v["general"] == true), "unsupported" to (v["unsupported"] == true),
            "bundledOrder" to (v["bundledOrder"] == true), "blocked" to (v["blocked"] == true))
    }

    // ---- Braze subscription groups -------------------------------------------------------------

    fun braze(r: Req): Resp? {
        val key = s.data["keys"].m()["braze"]
        return when {
            r.on("GET", "subscription", "user", "status") -> {
                if (r.query["api_key"] != key) return fail(401, "Invalid API key")
                val u = s.users.firstOrNull { s.customer(it)["id"].s() == r.query["external_id"] }
                    ?: return ok(linkedMapOf("users" to emptyList<Any?>(), "message" to "success"))
                ok(linkedMapOf("users" to listOf(linkedMapOf("external_id" to r.query["external_id"],
                    "subscription_groups" to u["brazeGroups"].m().map { (id, state) ->
                        linkedMapOf("id" to id, "status" to if (state == "subscribed") "Subscribed" else "Unsubscribed") })),
                    "message" to "success"))
            }
            r.on("POST", "subscription", "status", "set") -> {
                val b = r.json
                if (b["api_key"] != key) return fail(401, "Invalid API key")
                val state = b["subscription_state"].s()
                if (state !in listOf("subscribed", "unsubscribed")) return fail(400, "subscription_state must be subscribed or unsubscribed")
                val u = s.users.firstOrNull { s.customer(it)["id"].s() == b["external_id"].s() } ?: return fail(404, "Unknown external_id")
                u.getOrPut("brazeGroups") { linkedMapOf<String, Any?>() }.m()[b["subscription_group_id"].s().orEmpty()] = state
                ok(linkedMapOf("message" to "success"))
            }
            else -> null
        }
    }

    /** Plain pages for the web links the app opens (sign up, help, wallet web pages, terms ...). */
    fun webPage(r: Req): Resp? {
        if (r.method != "GET") return null
        val title = r.path.trim('/').replace('/', ' ').replace('-', ' ').ifEmpty { "Home" }
        return html(title, "<h1>${esc(title)}</h1><p>${esc(r.ex.requestURI.toString())}</p>")
    }
}
