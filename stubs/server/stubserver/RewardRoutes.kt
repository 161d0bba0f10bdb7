// Stands in for the rewards (beam_api_host, /beam/: balance, feed, activity, collect), referral
// (referral_base_url, /referral/: referrer details, invites) and gift-card order (giftcards_api_host,
// /giftcards/: place order against an SDK charge, poll) backends.
package stubserver

import java.time.OffsetDateTime

class RewardRoutes(private val s: State) {

    fun beam(r: Req): Resp? {
        val u = r.session!!.user
        val reward = u["reward"] as? MutableMap<*, *>
        return when {
            r.on("GET", "v4", "beamers", "reward", "balance") -> reward?.let { ok(pub(it)) } ?: noContent()
            r.on("GET", "v3", "public", "feed") -> ok(s.data["rewardFeed"])
            r.on("GET", "v4", "beamers", "reward", "activity") -> {
                val skip = r.query["skip"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                val take = r.query["take"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
                val entries = reward?.get("\$activity").l().drop(skip).take(take)
                ok(linkedMapOf("lists" to if (entries.isEmpty()) emptyList() else listOf(linkedMapOf("title" to "Activity", "entries" to entries))))
            }
            r.on("PUT", "v4", "zip", "reward", "collect") -> collect(u, reward?.m(), r.json)
            else -> null
        }
    }

    private fun collect(u: JMap, reward: JMap?, b: JMap): Resp {
        b["requestId"].s()?.let { id -> s.rewardRedeems[id]?.let { return ok(it) } }
        val account = s.accountByConsumer(u, b["consumerId"]) ?: return fail(404, "Reward.AccountNotFound")
        if (reward == null) return fail(400, "Reward.NothingToCollect")
        val amount = money(reward["collectable"].d())
        if (amount <= 0 || amount < reward["minimumCollection"].d()) return fail(400, "Reward.BelowMinimumCollection")
        if (!s.isActive(account)) return fail(400, "Reward.AccountCannotReceive")
        s.balance(account)["available"] = money(s.balance(account)["available"].d() + amount)
        reward.getOrPut("\$activity") { mutableListOf<Any?>() }.l().add(0, linkedMapOf("balance" to amount,
            "currency" to reward["currency"], "deepLink" to null, "foregroundImageUrl" to null,
            "subtitle" to "Collected to your ${s.productName(account)} account on ${OffsetDateTime.now().toLocalDate()}",
            "title" to "Cashback collected"))
        val rest = money(reward["balance"].d() - amount)
        reward["balance"] = rest; reward["collectable"] = 0; reward["progress"] = money(rest * 100 / reward["minimumCollection"].d())
        val resp = linkedMapOf("lists" to s.data["rewardFeed"].m()["lists"].l(), "balance" to rest, "collectable" to 0,
            "currency" to reward["currency"], "minimumCollection" to reward["minimumCollection"], "pretitle" to "You collected",
            "title" to "$" + moneyText(amount))
        b["requestId"].s()?.let { s.rewardRedeems[it] = resp }
        return ok(resp)
    }

    fun referral(r: Req): Resp? {
        val u = r.session!!.user
        val ref = u.getOrPut("referral") { linkedMapOf<String, Any?>() }.m()
        return when {
            r.on("GET", "details", "referrer", "*") -> {
                if (s.accountByConsumer(u, r.args[0]) == null && s.customer(u)["id"].s() != r.args[0]) fail(403, "Referral.NotYourAccount")
                else ok(linkedMapOf<String, Any?>("customerId" to s.customer(u)["id"]) + pub(ref))
            }
            r.on("POST", "inviteSent") -> invite(u, ref, r.json)
            else -> null
        }
    }

    private fun invite(u: JMap, ref: JMap, b: JMap): Resp {
        if (b["referrer"].m()["code"].s() != ref["referralCode"].s()) return fail(400, "Referral.InvalidCode")
        val referees = ref.getOrPut("refereeDetails") { mutableListOf<Any?>() }.l()
        val now = OffsetDateTime.now().toString()
        val results = b["referee"].l().map { it.m() }.map { p ->
            val email = p["email"].s(); val phone = p["contactNumber"].s()?.filter { it.isDigit() || it == '+' }
            fun same(x: Any?, y: String?) = y != null && x.s()?.filter { it.isDigit() || it == '+' || it.isLetter() || it in "@._-" }
                .equals(y, ignoreCase = true)
            val status = when {
                s.users.any { same(it["email"], email) || same(s.customer(it)["mobile_number"], phone) } -> "UserAlreadyRegistered"
                referees.any { same(it.m()["email"], email) || same(it.m()["contactNumber"], phone) } -> "UserAlreadyInvited"
                else -> "Success"
            }
            val id = s.id("ref_")
            if (status == "Success") {
                referees += linkedMapOf("pubConsumerId" to id, "firstName" to p["firstName"], "lastName" to p["lastName"],
                    "contactNumber" to p["contactNumber"], "email" to email, "referrerName" to s.customer(u)["first_name"],
                    "applicationStatus" to "InviteSent", "expiresIn" to 14, "modifiedDt" to now, "createdDt" to now)
                ref["inviteSendCount"] = ref["inviteSendCount"].d() + 1
                ref["modifiedDt"] = now
            }
            linkedMapOf("refereePubCustId" to id, "firstName" to p["firstName"], "lastName" to p["lastName"],
                "contactNumber" to p["contactNumber"], "email" to email, "inviteStatus" to status)
        }
        return ok(linkedMapOf("refereeDetailsResponses" to results))
    }

    fun giftcards(r: Req): Resp? {
        if (r.header("Authorization") != s.data["keys"].m()["giftcards"]) return unauthorized("Authorization must carry the gift-card API key")
        return when {
            r.on("POST", "api", "placeorder") -> {
                val b = r.json
                val reference = b["reference"].s() ?: return fail(400, "Giftcard.ReferenceRequired")
                val charge = s.charges[b["chargeId"].s()]?.takeIf { it["status"] in listOf("authorised", "captured") }
                    ?: return fail(400, "Giftcard.ChargeNotFound")
                if (s.giftcardOrders.containsKey(reference)) return fail(409, "Giftcard.DuplicateOrder")
                s.giftcardOrders[reference] = linkedMapOf("ID" to s.id("gco_"), "price" to b["price"].d(),
                    "image" to "http://127.0.0.1:${r.ex.localAddress.port}/static/img/giftcard-${b["vendor"].s()}.png",
                    "vendor" to (b["vendor"] ?: ""), "cardName" to (b["cardName"] ?: ""), "zipStatus" to "PENDING", "gifting" to null,
                    "link" to null, "delegateLink" to null, "vendorOrderReference" to s.id("vo_"), "zipOrderReference" to reference,
                    "vendorStatus" to "Processing", "discount" to b["discount"].d(), "retryCounter" to 0,
                    "chargeId" to charge["id"], "email" to (b["email"] ?: ""), "\$polls" to 0)
                noContent(200)
            }
            r.on("POST", "api", "order", "poll") -> {
                val order = s.giftcardOrders[r.json["orderId"].s()] ?: return fail(404, "Giftcard.OrderNotFound")
                val polls = order["\$polls"].d().toInt() + 1
                order["\$polls"] = polls
                if (polls >= 2 && order["zipStatus"] == "PENDING") {
                    order["zipStatus"] = "SUCCESS"; order["vendorStatus"] = "Complete"
                    order["link"] = "http://127.0.0.1:${r.ex.localAddress.port}/web/giftcards/${order["ID"]}"
                }
                order["retryCounter"] = polls
                ok(pub(order), headers = mapOf("X-Zip-Rate-Limit-Per-Sec" to "1", "X-Zip-Recommend-Poll-For-Secs" to "30"))
            }
            else -> null
        }
    }
}
