// Stands in for the backends' stores: the in-memory state of the stub server (users and their
// accounts from data.json, issued tokens, MFA state, in-store sessions, cards, charges, orders).
package stubserver

import java.security.SecureRandom
import java.util.UUID

/** An issued token set. kind "app" = the app's own sign-in, "sdk" = the SDK's (PKCE or sdk_native). */
class Session(val user: JMap, val kind: String, val clientId: String, val scope: String?,
              val access: String, val refresh: String, val expiresAt: Long, val challengePassed: Boolean = false)

class State(val data: JMap) {
    val users: List<JMap> = data["users"].l().map { it.m() }
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    private val random = SecureRandom()
    val lifetime: Long get() = data["tokenLifetimeSeconds"].d().toLong().takeIf { it > 0 } ?: 3600

    /** consumerId -> set of device tokens verified by SMS code; (consumerId) -> code last sent. */
    val mfaVerified = HashMap<Int, MutableSet<String>>()
    val mfaSent = HashMap<Int, String>()
    val failedLogins = HashMap<String, Pair<Int, Long>>()  // email -> (failures, time of the last one)

    val instoreSessions = LinkedHashMap<String, JMap>()   // session_id -> {token, consumerId, expiresAt, polls, order}
    val instoreOrders = LinkedHashMap<Int, JMap>()        // order id -> order
    var nextOrderId = 7001
    val qrCheckouts = LinkedHashMap<String, JMap>()       // from data.json "qrCheckouts"
    val sdkCheckouts = LinkedHashMap<String, JMap>()
    val charges = LinkedHashMap<String, JMap>()           // SDK and QR charges by id
    val idempotency = HashMap<String, Resp>()
    val challenges = HashMap<String, JMap>()              // challenge id -> {session, sent}
    val authCodes = HashMap<String, JMap>()               // PKCE authorization codes
    val giftcardOrders = LinkedHashMap<String, JMap>()    // by reference
    val rewardRedeems = HashMap<String, Any?>()           // requestId -> response
    var trackingEvents = 0

    init {
        data["qrCheckouts"].l().forEach { qrCheckouts[it.m()["id"].s()!!] = it.m() }
    }

    fun id(prefix: String, length: Int = 16) = prefix + (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").take(length)
    fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }

    fun issue(user: JMap, kind: String, clientId: String, scope: String?, challengePassed: Boolean = false): Session {
        val s = Session(user, kind, clientId, scope, id("at_", 40), id("rt_", 40), System.currentTimeMillis() + lifetime * 1000, challengePassed)
        byAccess[s.access] = s; byRefresh[s.refresh] = s
        return s
    }

    /** A new token set for the session holding [refreshToken] (which is used up); null if unknown or revoked. */
    fun refresh(refreshToken: String, kind: String): Session? {
        val old = byRefresh[refreshToken]?.takeIf { it.kind == kind } ?: return null
        byRefresh.remove(refreshToken)
        return issue(old.user, old.kind, old.clientId, old.scope, old.challengePassed)
    }

    fun revoke(token: String) {
        (byRefresh[token] ?: byAccess[token])?.let { byRefresh.remove(it.refresh); byAccess.remove(it.access) }
    }

    fun session(accessToken: String): Session? = byAccess[accessToken]?.takeIf { it.expiresAt > System.currentTimeMillis() }

    fun tokenJson(s: Session, idToken: String? = null): JMap = linkedMapOf<String, Any?>(
        "access_token" to s.access, "refresh_token" to s.refresh, "expires_in" to lifetime, "token_type" to "Bearer"
    ).apply { s.scope?.let { put("scope", it) }; idToken?.let { put("id_token", it) } }

    fun user(email: String?): JMap? = users.firstOrNull { it["email"].s().equals(email?.trim(), ignoreCase = true) }
    fun customer(u: JMap): JMap = u["customer"].m()
    fun accounts(u: JMap): List<JMap> = u["accounts"].l().map { it.m() }
    fun account(u: JMap, id: String?): JMap? = accounts(u).firstOrNull { it["id"].s() == id }
    fun accountByConsumer(u: JMap, consumerId: Any?): JMap? =
        accounts(u).firstOrNull { it["consumer_id"].d().toLong() == consumerId.d().toLong() }
    fun ownerOfConsumer(consumerId: Int): JMap? = users.firstOrNull { accountByConsumer(it, consumerId) != null }
    fun balance(a: JMap): JMap = a["balance"].m()
    fun isActive(a: JMap) = a["status"] in listOf("active", "operational") && a["locked"] != true
    fun product(a: JMap): String = a["account_type"].m()["product"].s() ?: "zipPay"
    /** "zipPay" -> "Zip Pay" as the v3 and SDK account lists name products. */
    fun productName(a: JMap) = if (product(a) == "zipMoney") "Zip Money" else "Zip Pay"

    /** Moves [amount] out of the account's available funds; false if it is not active or short. */
    fun debit(a: JMap, amount: Double, hold: Boolean = false): Boolean {
        val b = balance(a)
        if (!isActive(a) || amount <= 0 || b["available"].d() + 1e-9 < amount) return false
        b["available"] = money(b["available"].d() - amount)
        if (hold) b["authorised"] = money(b["authorised"].d() + amount)
        return true
    }
    fun release(a: JMap, amount: Double, refund: Boolean) {
        val b = balance(a)
        b["authorised"] = money(maxOf(0.0, b["authorised"].d() - amount))
        if (refund) b["available"] = money(b["available"].d() + amount)
    }
}
