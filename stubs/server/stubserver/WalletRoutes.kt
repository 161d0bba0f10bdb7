// Stands in for the wallet backends: api_host (/api/: customer, wallet overview, repayment schedule,
// offers, in-store checkout token/order/confirm/cancel, MFA send/verify/check), zip_api_v3_url
// (/v3/: accounts, can-unlock, scanned QR checkouts; host-root /charges, /cards, /digitalwallet) and a
// point-of-sale side (/pos/) that creates in-store orders against a barcode token and QR checkouts.
package stubserver

import java.time.OffsetDateTime
import java.util.Base64

class WalletRoutes(private val s: State) {

    private val instore: JMap get() = s.data["instore"].m()

    fun api(r: Req): Resp? {
        val u = r.session!!.user
        return when {
            r.on("GET", "customer") -> ok(pub(s.customer(u)))
            r.on("GET", "wallet", "overview") -> ok(linkedMapOf("accounts" to s.accounts(u).map { pub(it) },
                "applications" to u["applications"].l(), "offers" to u["offers"].l()))
            r.on("GET", "accounts", "*", "repayment-schedule") -> s.account(u, r.args[0])
                ?.let { a -> a["\$schedule"]?.let { ok(it) } ?: noContent() } ?: fail(404, "Account.NotFound")
            r.on("GET", "offers") -> ok(u["offers"].l())
            r.on("GET", "repayment-methods") -> ok(u["repaymentMethods"].l())
            r.on("GET", "repayment-methods", "*") -> u["repaymentMethods"].l().map { it.m() }
                .firstOrNull { it["id"] == r.args[0] }?.let { ok(it) } ?: fail(404, "RepaymentMethod.NotFound")
            r.on("POST", "checkout", "token") -> checkoutToken(u, r)
            r.on("POST", "checkout", "order") -> pollOrder(u, r)
            r.on("POST", "checkout", "order", "*", "*", "confirm") -> settleOrder(u, r.args[0], r.args[1], confirm = true)
            r.on("POST", "checkout", "order", "*", "*", "cancel") -> settleOrder(u, r.args[0], r.args[1], confirm = false)
            r.on("POST", "mfa", "send") -> mfaSend(u, r.query["consumerId"])
            r.on("POST", "mfa", "verify") -> mfaVerify(u, r.json)
            r.on("GET", "mfa", "check") -> {
                val consumer = r.query["consumerId"]
                when {
                    s.accountByConsumer(u, consumer) == null -> fail(404, "SmsVerification.AccountNotFound")
                    r.query["deviceToken"] in s.mfaVerified[consumer.d().toInt()].orEmpty() -> noContent(200)
                    else -> fail(404, "SmsVerification.NotVerified")
                }
            }
            else -> null
        }
    }

    // ---- MFA -------------------------------------------------------------------------------

    private fun mfaSend(u: JMap, consumerId: String?): Resp {
        val consumer = consumerId.d().toInt()
        if (s.accountByConsumer(u, consumer) == null || s.customer(u)["mobile_number"].s().isNullOrBlank())
            return fail(404, "SmsVerification.MobilePhoneNotFound")
        val sends = (u["\$smsSends"].d() + 1).also { u["\$smsSends"] = it }
        if (sends > 5) return fail(429, "SmsVerification.MaxRequestCountExceeded")
        s.mfaSent[consumer] = (u["smsCode"].s() ?: s.digits(6)) + "@" + System.currentTimeMillis()
        return noContent(200)
    }

    private fun mfaVerify(u: JMap, body: JMap): Resp {
        val consumer = body["consumerId"].d().toInt()
        if (s.accountByConsumer(u, consumer) == null) return fail(404, "SmsVerification.MobilePhoneNotFound")
        val (code, sentAt) = s.mfaSent[consumer]?.split('@')?.let { it[0] to it[1].toLong() }
            ?: return fail(400, "SmsVerification.CodeExpired")
        if (System.currentTimeMillis() - sentAt > 600_000) return fail(400, "SmsVerification.CodeExpired")
        if (body["code"].s()?.trim() != code) return fail(400, "SmsVerification.InvalidCode")
        s.mfaSent.remove(consumer)
        u.remove("\$smsSends")
        s.mfaVerified.getOrPut(consumer) { mutableSetOf() } += body["deviceToken"].s().orEmpty()
        return noContent(200)
    }

    // ---- In-store barcode checkout -----------------------------------------------------------

    private fun checkoutToken(u: JMap, r: Req): Resp {
        val consumer = r.json["consumerId"].d().toInt()
        val a = s.accountByConsumer(u, consumer) ?: return fail(404, "Purchase.AccountNotFound")
        when {
            !s.isActive(a) -> return fail(400, "Purchase.AccountCannotTransact")
            a["\$hasPaymentMethod"] == false -> return fail(400, "Purchase.NoPaymentMethod")
            r.json["deviceToken"].s() !in s.mfaVerified[consumer].orEmpty() -> return fail(400, "Purchase.SmsVerificationNotCompleted")
        }
        val expiry = instore["tokenExpirySeconds"].d().takeIf { it > 0 } ?: 120.0
        val sessionId = r.json["sessionId"].s()?.takeIf { s.instoreSessions[it]?.get("consumerId") == consumer } ?: s.id("ses_")
        val token = s.digits(16)
        val session = s.instoreSessions.getOrPut(sessionId) { linkedMapOf("consumerId" to consumer, "polls" to 0) }
        session["token"] = token
        session["polls"] = 0
        session["expiresAt"] = System.currentTimeMillis() + (expiry * 1000).toLong()
        return ok(linkedMapOf("token" to token, "session_id" to sessionId, "expiry_seconds" to expiry))
    }

    private fun newOrder(session: JMap, spec: JMap): JMap {
        val owner = s.ownerOfConsumer(session["consumerId"] as Int)!!
        val account = s.accountByConsumer(owner, session["consumerId"])!!
        val amount = money(spec["amount"].d())
        val declined = !s.isActive(account) || s.balance(account)["available"].d() < amount
        val order = linkedMapOf<String, Any?>("id" to s.nextOrderId++, "order_found" to true, "requires_confirmation" to true,
            "store_name" to (spec["store_name"].s() ?: "Store"), "order_status" to if (declined) "Declined" else "New",
            "amount" to amount, "interest_free_months" to spec["interest_free_months"].d().toInt(),
            "merchant_id" to spec["merchant_id"].d().toInt(), "time_out_seconds" to (spec["time_out_seconds"].d().toInt().takeIf { it > 0 } ?: 60),
            "\$consumerId" to session["consumerId"])
        s.instoreOrders[order["id"] as Int] = order
        session["order"] = order["id"]
        return order
    }

    private fun pollOrder(u: JMap, r: Req): Resp {
        val session = s.instoreSessions[r.json["sessionId"].s()] ?: return fail(404, "Purchase.SessionNotFound")
        val consumer = session["consumerId"] as Int
        if (consumer != r.json["consumerId"].d().toInt() || s.accountByConsumer(u, consumer) == null)
            return fail(403, "Purchase.SessionNotFound")
        session["polls"] = (session["polls"] as Int) + 1
        val auto = instore["autoOrder"] as? Map<*, *>
        if (session["order"] == null && auto != null && (session["polls"] as Int) >= auto["afterPolls"].d().toInt()
            && session["expiresAt"].d() > System.currentTimeMillis() && session["autoFor"] != session["token"]) {
            session["autoFor"] = session["token"]   // one automatic order per barcode token
            newOrder(session, auto.m())
        }
        val order = session["order"]?.let { s.instoreOrders[it as Int] } ?: return noContent(200)
        if (order["order_status"] == "Declined") session.remove("order")
        return ok(pub(order))
    }

    private fun settleOrder(u: JMap, orderId: String, consumerId: String, confirm: Boolean): Resp {
        val order = s.instoreOrders[orderId.toIntOrNull()]?.takeIf { it["\$consumerId"] == consumerId.toIntOrNull() }
        val account = order?.let { s.accountByConsumer(u, it["\$consumerId"]) } ?: return fail(404, "Purchase.OrderNotFound")
        if (order["order_status"] !in listOf("New", "Pending")) return fail(400, "Purchase.OrderAlreadyProcessed")
        s.instoreSessions.values.filter { it["order"] == order["id"] }.forEach { it.remove("order") }
        if (!confirm) {
            order["order_status"] = "Cancelled"
            return noContent(200)
        }
        if (!s.debit(account, order["amount"].d())) {
            order["order_status"] = "Declined"
            return fail(400, "DECLINED")
        }
        order["order_status"] = "Completed"
        return noContent(200)
    }

    /** Point of sale: the merchant side that scans a barcode token or shows a QR code. */
    fun pos(r: Req): Resp? = when {
        r.on("POST", "orders") -> {
            val token = r.json["token"].s()
            s.instoreSessions.values.firstOrNull { it["token"] == token && it["expiresAt"].d() > System.currentTimeMillis() }
                ?.let { ok(pub(newOrder(it, r.json)), 201) } ?: fail(404, "Purchase.TokenNotFound")
        }
        r.on("GET", "orders", "*") -> s.instoreOrders[r.args[0].toIntOrNull()]?.let { ok(pub(it)) } ?: fail(404, "Purchase.OrderNotFound")
        r.on("POST", "qr-checkouts") -> {
            val id = s.id("qr_")
            val amount = moneyText(r.json["amount"].d())
            s.qrCheckouts[id] = linkedMapOf("id" to id, "media" to null, "status" to "created", "reference" to (r.json["reference"] ?: id),
                "person" to null, "type" to "standard", "config" to linkedMapOf("redirect_url" to null, "capture" to true), "charge" to null,
                "order" to linkedMapOf("reference" to (r.json["reference"] ?: id), "amount" to amount, "currency" to "AUD",
                    "created" to System.currentTimeMillis() / 1000, "id" to id, "items" to r.json["items"].l(), "status" to "created"))
            ok(linkedMapOf("id" to id, "url" to "http://127.0.0.1:${r.ex.localAddress.port}/v3/qr/checkouts/$id"), 201)
        }
        else -> null
    }

    // ---- zip_api_v3_url --------------------------------------------------------------------

    fun v3(r: Req): Resp? {
        val u = r.session!!.user
        return when {
            r.on("GET", "accounts") -> ok(linkedMapOf("preferred_account_id" to s.accounts(u).firstOrNull { s.isActive(it) }?.get("id"),
                "accounts" to s.accounts(u).map { v3Account(it) }))
            r.on("GET", "api", "v1", "Account", "*", "can-unlock") -> s.account(u, r.args[0])?.let { a ->
                val can = a["locked"] == true && a["\$canUnlock"] == true
                ok(linkedMapOf("errorDescription" to null, "result" to linkedMapOf("canUnlock" to can,
                    "phrase" to if (can) "Verify your identity to unlock your account" else "Please call us to unlock your account")))
            } ?: fail(404, "Account.NotFound")
            r.on("GET", "qr", "checkouts", "*") -> s.qrCheckouts[r.args[0]]?.let { ok(pub(it)) } ?: fail(404, "Checkout.NotFound")
            else -> null
        }
    }

    fun v3Account(a: JMap): JMap = linkedMapOf("id" to a["id"], "product_name" to s.productName(a),
        "status" to if (a["locked"] == true) "locked" else "active", "available_balance" to moneyText(s.balance(a)["available"].d()))

    /** QR checkout charge (QrOrderApi POST /charges); needs the QR API key as well as the bearer. */
    fun qrCharge(r: Req): Resp? {
        if (!r.on("POST")) return null
        if (r.header("X-Zip-Api-Key") != s.data["keys"].m()["qr"]) return unauthorized("X-Zip-Api-Key is missing or wrong")
        val u = r.session!!.user
        val b = r.json
        val co = s.qrCheckouts[b["checkout_id"].s() ?: b["qr_id"].s()] ?: return fail(404, "Checkout.NotFound")
        if (co["status"] == "approved") return fail(409, "Checkout.AlreadyPaid")
        val account = s.account(u, b["account_id"].s()) ?: s.accountByConsumer(u, b["consumer_id"])
            ?: s.accounts(u).firstOrNull { s.isActive(it) } ?: return fail(400, "Purchase.AccountCannotTransact")
        val amount = b["amount"].d()
        if (Math.abs(amount - co["order"].m()["amount"].d()) > 0.005) return fail(400, "Charge.AmountMismatch")
        val capture = (b["capture"] ?: co["config"].m()["capture"]) != false
        val id = s.id("ch_")
        val created = System.currentTimeMillis() / 1000
        if (!s.debit(account, amount, hold = !capture))
            return ok(linkedMapOf("id" to id, "status" to "declined", "created" to created, "message" to "DECLINED"))
        val status = if (capture) "captured" else "authorised"
        s.charges[id] = linkedMapOf("id" to id, "reference" to co["reference"], "amount" to moneyText(amount),
            "captured_amount" to if (capture) moneyText(amount) else "0.00", "refunded_amount" to "0.00", "status" to status,
            "account_id" to account["id"], "metadata" to null, "created" to created)
        co["status"] = "approved"
        co["charge"] = linkedMapOf("charge_id" to id, "receipt_number" to s.digits(8))
        return ok(linkedMapOf("id" to id, "status" to status, "created" to created))
    }

    // ---- Virtual cards (Tap & Zip multi-use, single-use) ---------------------------------------

    private fun cardError(code: Int, title: String, detail: String) =
        ok(linkedMapOf("title" to title, "status" to code, "detail" to detail, "message" to title), code)

    fun cards(r: Req): Resp? {
        val u = r.session!!.user
        val cards = u.getOrPut("cards") { mutableListOf<Any?>() }.l()
        fun card(id: String) = cards.map { it.m() }.firstOrNull { it["id"] == id }
        return when {
            r.prefix == "/digitalwallet/" -> if (r.on("POST", "googlepay")) tokenize(u, r.json, ::card) else null
            r.on("GET") -> ok(linkedMapOf("cards" to cards.map { it.m() }.filter { c -> r.query["type"]?.let { c["type"] == it } ?: true }))
            r.on("POST") -> createCard(u, cards, r)
            r.on("POST", "userauthtoken") -> ok(linkedMapOf("token" to s.id("uat_")))
            r.on("PUT", "*", "block") || r.on("PUT", "*", "unblock") -> {
                val c = card(r.args[0]) ?: return cardError(404, "Card not found", "No card ${r.args[0]} for this customer")
                if (c["status"] in listOf("TERMINATED", "CLOSED")) return cardError(400, "Card closed", "The card can no longer be changed")
                c["status"] = if (r.seg[1] == "block") "SUSPENDED" else "ACTIVE"
                c["updatedAt"] = OffsetDateTime.now().toString()
                noContent()
            }
            else -> null
        }
    }

    private fun createCard(u: JMap, cards: JList, r: Req): Resp {
        val type = r.query["type"] ?: r.json["cardType"].s() ?: "SINGLE_USE"
        val account = s.account(u, r.json["account"].m()["id"].s()) ?: s.accounts(u).firstOrNull { s.isActive(it) }
        if (account == null || !s.isActive(account)) return cardError(400, "Account cannot transact", "The account is locked, closed or in arrears")
        if (type == "MULTI_USE") cards.map { it.m() }
            .firstOrNull { it["type"] == "MULTI_USE" && it["status"] !in listOf("TERMINATED", "CLOSED") }
            ?.let { return ok(linkedMapOf("card" to it)) }
        val number = "4" + s.digits(15)
        val now = OffsetDateTime.now()
        val card = linkedMapOf<String, Any?>("id" to s.id("card_"),
            "cardData" to linkedMapOf("cardNumber" to number, "expiry" to String.format("%02d%d", now.monthValue, now.year + 3),
                "cvv" to s.digits(3), "scheme" to "VISA"),
            "digitalWalletTokens" to mutableListOf<Any?>(), "maskedCardNumber" to "************" + number.takeLast(4),
            "product" to s.product(account), "status" to "ACTIVE", "type" to type, "externalId" to s.id("ext_"),
            "accountId" to account["id"], "balance" to s.balance(account)["available"].d().toInt(), "createdOn" to now.toString(),
            "customerId" to s.customer(u)["id"], "formattedAccountId" to account["id"], "merchantId" to null,
            "merchantURL" to r.json["merchantURL"], "plasticExpiry" to null, "updatedAt" to now.toString(), "usages" to 0)
        cards += card
        return ok(linkedMapOf("card" to card))
    }

    private fun tokenize(u: JMap, b: JMap, card: (String) -> JMap?): Resp {
        val c = card(b["cardId"].s().orEmpty()) ?: return cardError(404, "Card not found", "Unknown cardId")
        if (c["status"] != "ACTIVE") return cardError(400, "Card not active", "Only an active card can be added to a wallet")
        val now = OffsetDateTime.now().toString()
        val tokenReferenceId = s.id("tok_")
        c["digitalWalletTokens"].l() += linkedMapOf("createdTime" to now, "device" to linkedMapOf("deviceId" to b["deviceId"],
            "type" to b["deviceType"]), "fulfillmentStatus" to "PROVISIONED", "state" to "REQUESTED", "token" to s.id("dwt_"),
            "lastModifiedTime" to now, "tokenReferenceId" to tokenReferenceId)
        val cu = s.customer(u)
        val addr = cu["address"].m()
        // The token service provider reads the card and the token it is to become from the opaque payment card.
        val opaque = Base64.getEncoder().encodeToString(Json.write(linkedMapOf("card" to c["id"], "requestId" to b["requestId"],
            "tokenReferenceId" to tokenReferenceId)).toByteArray())
        return ok(linkedMapOf("requestId" to b["requestId"], "pushTokenizeRequestData" to linkedMapOf(
            "displayName" to "${s.productName(s.account(u, c["accountId"].s()) ?: linkedMapOf())} Visa",
            "lastDigits" to c["cardData"].m()["cardNumber"].s()?.takeLast(4), "network" to "Visa", "opaquePaymentCard" to opaque,
            "tokenServiceProvider" to "TOKEN_PROVIDER_VISA", "userAddress" to linkedMapOf("name" to "${cu["first_name"]} ${cu["last_name"]}",
                "address1" to addr["line1"], "address2" to addr["line2"], "city" to addr["city"], "state" to addr["state"],
                "zip" to addr["postal_code"], "country" to addr["country"], "phone" to cu["mobile_number"]))))
    }
}
