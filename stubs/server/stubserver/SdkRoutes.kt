// Stands in for the in-app SDK's backends: co_syvelix_api_host (/sdk/api/: accounts, checkouts,
// charges with Idempotency-Key, 2FA challenges), co_syvelix_sdk_service_host (/sdk/service/:
// configuration) and the tracking endpoint (/sdk/tracking...). Errors use the SDK's ApiError shape.
package stubserver

class SdkRoutes(private val s: State) {

    private fun apiError(status: Int, type: String, title: String, detail: String? = null, challenge: JMap? = null) =
        ok(linkedMapOf("type" to type, "title" to title, "status" to status, "detail" to detail, "instance" to null,
            "challenge" to challenge), status)

    private fun account(a: JMap) = linkedMapOf("id" to a["id"], "product_name" to s.productName(a),
        "status" to if (a["locked"] == true || !s.isActive(a)) "locked" else "active",
        "available_balance" to moneyText(s.balance(a)["available"].d()))

    private fun accounts(u: JMap) = s.accounts(u).filter { it["status"] != "closed" }

    private fun accountsBody(u: JMap) = linkedMapOf("preferred_account_id" to accounts(u).firstOrNull { s.isActive(it) }?.get("id"),
        "accounts" to accounts(u).map { account(it) })

    fun service(r: Req): Resp? = if (r.on("GET", "configuration")) ok(s.data["sdk"].m()["configuration"]) else null

    fun tracking(r: Req): Resp? {
        if (r.method != "POST") return null
        if (r.header("X-Zip-Api-Key") != s.data["keys"].m()["sdkService"]) return unauthorized("X-Zip-Api-Key is missing or wrong")
        s.trackingEvents += r.json["events"].l().size
        return noContent(200)
    }

    fun api(r: Req): Resp? {
        val session = r.session!!
        val u = session.user
        return when {
            r.on("GET", "accounts") -> ok(accountsBody(u))
            r.on("GET", "accounts", "*") -> s.account(u, r.args[0])?.let { ok(account(it)) } ?: apiError(404, "not_found", "Account not found")
            r.on("POST", "checkouts") -> {
                val b = r.json
                val order = b["order"].m()
                if (order["amount"].d() <= 0) return apiError(400, "invalid_request", "order.amount must be positive")
                val id = s.id("co_")
                order.putIfAbsent("id", id); order["status"] = "created"; order.putIfAbsent("created", System.currentTimeMillis() / 1000)
                b["\$owner"] = u
                s.sdkCheckouts[id] = b
                ok(linkedMapOf("id" to id, "media" to linkedMapOf("qr_code" to null), "status" to "created", "order" to order))
            }
            r.on("GET", "checkouts", "*") -> s.sdkCheckouts[r.args[0]]?.takeIf { it["\$owner"] === u }?.let { ok(pub(it)) }
                ?: apiError(404, "not_found", "Checkout not found")
            r.on("POST", "charges") -> {
                val key = r.header("Idempotency-Key")?.let { "${session.clientId}:$it" }
                key?.let { s.idempotency[it]?.let { cached -> return cached } }
                createCharge(session, r.json).also { resp -> if (key != null && resp.code < 300) s.idempotency[key] = resp }
            }
            r.on("GET", "charges", "*") -> charge(u, r.args[0])?.let { ok(pub(it)) } ?: apiError(404, "not_found", "Charge not found")
            r.on("POST", "charges", "*", "capture") -> {
                val c = charge(u, r.args[0]) ?: return apiError(404, "not_found", "Charge not found")
                if (c["status"] != "authorised") return apiError(400, "invalid_state", "Only an authorised charge can be captured")
                val amount = r.json["amount"].d().takeIf { it > 0 } ?: c["amount"].d()
                if (amount > c["amount"].d() + 0.005) return apiError(400, "invalid_request", "Capture exceeds the authorised amount")
                s.account(u, c["account_id"].s())?.let { a ->
                    s.release(a, c["amount"].d(), refund = false)
                    s.balance(a)["available"] = money(s.balance(a)["available"].d() + c["amount"].d() - amount)
                }
                c["captured_amount"] = moneyText(amount)
                c["status"] = if (amount < c["amount"].d() - 0.005) "partially_captured" else "captured"
                noContent(200)
            }
            r.on("POST", "charges", "*", "cancel") -> {
                val c = charge(u, r.args[0]) ?: return apiError(404, "not_found", "Charge not found")
                if (c["status"] != "authorised") return apiError(400, "invalid_state", "Only an authorised charge can be cancelled")
                s.account(u, c["account_id"].s())?.let { s.release(it, c["amount"].d(), refund = true) }
                c["status"] = "cancelled"
                noContent(200)
            }
            r.on("POST", "challenges", "*", "retry") -> {
                val ch = s.challenges[r.args[0]]?.takeIf { (it["session"] as Session).user === u }
                    ?: return apiError(404, "not_found", "Challenge not found")
                ch["sent"] = System.currentTimeMillis()
                ok(linkedMapOf("id" to r.args[0], "status" to "sent"))
            }
            r.on("POST", "challenges", "*", "verify") -> {
                val ch = s.challenges[r.args[0]]?.takeIf { (it["session"] as Session).user === u }
                    ?: return apiError(404, "not_found", "Challenge not found")
                if (r.json["verification_code"].s()?.trim() != (u["smsCode"].s() ?: "")) return apiError(400, "invalid_code", "Invalid verification code")
                s.challenges.remove(r.args[0])
                val passed = s.issue(u, "sdk", session.clientId, session.scope, challengePassed = true)
                ok(linkedMapOf<String, Any?>("id" to r.args[0], "access_token" to passed.access, "refresh_token" to passed.refresh) + accountsBody(u))
            }
            else -> null
        }
    }

    private fun charge(u: JMap, id: String): JMap? = s.charges[id]?.takeIf { s.account(u, it["account_id"].s()) != null }

    private fun createCharge(session: Session, b: JMap): Resp {
        val u = session.user
        val checkout = s.sdkCheckouts[b["checkout_id"].s()]?.takeIf { it["\$owner"] === u }
            ?: return apiError(400, "invalid_request", "Unknown checkout_id")
        val a = s.account(u, b["account_id"].s()) ?: return apiError(400, "invalid_request", "Unknown account_id")
        val amount = b["amount"].d()
        if (Math.abs(amount - checkout["order"].m()["amount"].d()) > 0.005) return apiError(400, "invalid_request", "amount differs from the checkout")
        val threshold = s.data["sdk"].m()["challengeOverAmount"].d()
        if (threshold > 0 && amount > threshold && !session.challengePassed) {
            val id = s.id("chl_")
            s.challenges[id] = linkedMapOf("session" to session, "sent" to System.currentTimeMillis())
            return apiError(401, "challenge_required", "Verification required", "Enter the code sent to your phone",
                linkedMapOf("type" to "2fa", "id" to id))
        }
        val capture = b["capture"] != false
        if (!s.debit(a, amount, hold = !capture)) return apiError(402, "declined", "Payment declined", "The account cannot pay this amount")
        val id = s.id("ch_")
        val created = System.currentTimeMillis() / 1000
        val status = if (capture) "captured" else "authorised"
        s.charges[id] = linkedMapOf("id" to id, "reference" to b["reference"], "amount" to moneyText(amount),
            "captured_amount" to if (capture) moneyText(amount) else "0.00", "refunded_amount" to "0.00", "status" to status,
            "account_id" to a["id"], "metadata" to b["metadata"], "created" to created)
        checkout["order"].m()["status"] = "paid"
        return ok(linkedMapOf("id" to id, "status" to status, "created" to created))
    }
}
