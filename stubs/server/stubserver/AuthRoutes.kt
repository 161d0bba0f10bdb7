// Stands in for the sign-in services: the app's OIDC token endpoint (oidc_host, /oidc/connect/token:
// password, refresh_token and sdk_native grants, client_secret_basic) and the SDK's OAuth host
// (/sdk/oauth/: authorize with PKCE S256, token, revocation, userinfo). Users come from data.json.
package stubserver

import java.security.MessageDigest
import java.util.Base64

class AuthRoutes(private val s: State) {

    private fun oauthError(code: Int, error: String, description: String) =
        ok(linkedMapOf("error" to error, "error_description" to description), code)

    /** Authenticated client id, from Basic credentials or the form; null if unknown or wrong secret. */
    private fun client(r: Req): JMap? {
        val (id, secret) = r.basic() ?: (r.param("client_id") to r.param("client_secret"))
        return s.data["clients"].l().map { it.m() }.firstOrNull { it["id"] == id && it["secret"] == secret }
    }

    private fun knownClient(id: String?): JMap? = s.data["clients"].l().map { it.m() }.firstOrNull { it["id"] == id }

    fun oidc(r: Req): Resp? = when {
        r.on("GET", ".well-known", "openid-configuration") -> {
            // This discovery document has none of jwks_uri, response_types_supported,
            // subject_types_supported or id_token_signing_alg_values_supported. OpenID Connect
            // Discovery makes those fields required, so a client that validates the document
            // against that spec would reject it.
            val base = "http://127.0.0.1:${r.ex.localAddress.port}/oidc"
            ok(linkedMapOf("issuer" to base, "authorization_endpoint" to "$base/connect/authorize",
                "token_endpoint" to "$base/connect/token", "grant_types_supported" to listOf("password", "refresh_token", "sdk_native")))
        }
        r.method == "POST" && r.seg.firstOrNull() == "connect" -> when (r.param("grant_type")) {
            "password" -> passwordGrant(r)
            "refresh_token" -> {
                if (client(r) == null) oauthError(401, "invalid_client", "Client authentication failed")
                else s.refresh(r.param("refresh_token").orEmpty(), "app")?.let { ok(s.tokenJson(it)) }
                    ?: oauthError(400, "invalid_grant", "Invalid refresh token")
            }
            "sdk_native", "secret" -> sdkNative(r)
            null -> oauthError(400, "invalid_request", "grant_type is required")
            else -> oauthError(400, "unsupported_grant_type", "Unsupported grant type")
        }
        else -> null
    }

    private fun passwordGrant(r: Req): Resp {
        if (client(r) == null) return oauthError(401, "invalid_client", "Client authentication failed")
        val email = r.param("username").orEmpty()
        val user = s.user(email) ?: return oauthError(400, "invalid_grant", "Email not found")
        val key = user["email"].s()!!
        val failures = s.failedLogins[key]?.takeIf { System.currentTimeMillis() - it.second < 15 * 60_000 }?.first ?: 0
        if (failures >= 5) return oauthError(400, "invalid_grant", "Too many attempts")
        if (user["password"] != r.param("password")) {
            s.failedLogins[key] = (failures + 1) to System.currentTimeMillis()
            return oauthError(400, "invalid_grant", if (failures + 1 >= 5) "Too many attempts" else "Invalid credentials")
        }
        if (user["emailConfirmed"] == false) return oauthError(400, "invalid_grant", "Email not confirmed")
        s.failedLogins.remove(key)
        return ok(s.tokenJson(s.issue(user, "app", r.basic()?.first ?: r.param("client_id").orEmpty(), r.param("scope"))))
    }

    /** The app trades its own session (Bearer) for SDK tokens for a biller (ClientAuthApi). */
    private fun sdkNative(r: Req): Resp {
        val app = r.session?.takeIf { it.kind == "app" } ?: return unauthorized("Sign in to the app first")
        val biller = r.param("app_client_id", "appClientId", "biller_client_id", "billerClientId", "client_id").orEmpty()
        val scope = r.param("scope") ?: "openid offline_access sdk_native"
        return ok(s.tokenJson(s.issue(app.user, "sdk", biller, scope)))
    }

    fun sdkOAuth(r: Req): Resp? = when {
        // An OAuth server sends some errors back by redirecting to redirect_uri with error= and
        // state, once the client and redirect_uri are valid; a bad response_type or a missing PKCE
        // challenge are such cases. This stub instead answers every failed authorizeCheck with an
        // HTML 400 page and never redirects an error.
        r.on("GET", "authorize") -> authorizeCheck(r.query)?.let { html("Sign in", "<p>${esc(it)}</p>", 400) }
            ?: loginPage(r.query, null)
        r.on("POST", "authorize") -> authorize(r)
        r.on("POST", "token") -> sdkToken(r)
        r.on("POST", "revocation") -> {
            if (client(r) == null) oauthError(401, "invalid_client", "Client authentication failed")
            else { s.revoke(r.param("token").orEmpty()); noContent(200) }
        }
        r.on("GET", "userinfo") -> r.session?.takeIf { it.kind == "sdk" }?.let { userInfo(it.user) } ?: unauthorized()
        else -> null
    }

    private fun authorizeCheck(p: Map<String, String>): String? {
        val c = knownClient(p["client_id"]) ?: return "invalid_request: unknown client_id"
        val redirect = p["redirect_uri"] ?: return "invalid_request: redirect_uri is required"
        val allowed = c["redirectUris"].l()
        return when {
            allowed.isNotEmpty() && redirect !in allowed -> "invalid_request: redirect_uri not registered"
            p["response_type"] != "code" -> "unsupported_response_type"
            p["code_challenge_method"] != "S256" || p["code_challenge"].isNullOrBlank() -> "invalid_request: PKCE S256 code_challenge is required"
            else -> null
        }
    }

    private fun loginPage(p: Map<String, String>, error: String?): Resp {
        val hidden = p.filterKeys { it != "username" && it != "password" }
            .entries.joinToString("") { "<input type=\"hidden\" name=\"${esc(it.key)}\" value=\"${esc(it.value)}\">" }
        return html("Sign in", (error?.let { "<p id=\"error\">${esc(it)}</p>" } ?: "") +
            "<form method=\"post\" action=\"authorize\">$hidden" +
            "<label>Email <input id=\"username\" name=\"username\" type=\"email\"></label>" +
            "<label>Password <input id=\"password\" name=\"password\" type=\"password\"></label>" +
            "<button id=\"signin\" type=\"submit\">Sign in</button></form>")
    }

    private fun authorize(r: Req): Resp {
        val p = r.query + r.form
        authorizeCheck(p)?.let { return html("Sign in", "<p>${esc(it)}</p>", 400) }
        val user = s.user(p["username"])
        if (user == null || user["password"] != p["password"]) return loginPage(p, "Invalid credentials")
        if (user["emailConfirmed"] == false) return loginPage(p, "Email not confirmed")
        val code = s.id("ac_")
        s.authCodes[code] = linkedMapOf("user" to user, "client" to p["client_id"], "redirect" to p["redirect_uri"],
            "challenge" to p["code_challenge"], "scope" to (p["scope"] ?: "").replace('+', ' '),
            "expiresAt" to System.currentTimeMillis() + 300_000)
        val sep = if ('?' in p["redirect_uri"]!!) "&" else "?"
        return redirect("${p["redirect_uri"]}${sep}code=${encode(code)}" + (p["state"]?.let { "&state=${encode(it)}" } ?: ""))
    }

    private fun sdkToken(r: Req): Resp {
        val c = client(r) ?: return oauthError(401, "invalid_client", "Client authentication failed")
        return when (r.param("grant_type")) {
            "authorization_code" -> {
                val grant = s.authCodes.remove(r.param("code").orEmpty())
                    ?: return oauthError(400, "invalid_grant", "Unknown or used authorization code")
                val verifier = r.param("code_verifier").orEmpty()
                val expected = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
                when {
                    grant["expiresAt"].d() < System.currentTimeMillis() -> oauthError(400, "invalid_grant", "Authorization code expired")
                    grant["client"] != c["id"] -> oauthError(400, "invalid_grant", "Code was issued to another client")
                    grant["redirect"] != r.param("redirect_uri") -> oauthError(400, "invalid_grant", "redirect_uri mismatch")
                    verifier.isEmpty() || expected != grant["challenge"].s()!!.trimEnd('=') ->
                        oauthError(400, "invalid_grant", "PKCE verification failed")
                    else -> {
                        val user = grant["user"].m()
                        val session = s.issue(user, "sdk", c["id"].s()!!, grant["scope"].s())
                        ok(s.tokenJson(session, idToken(user, c["id"].s()!!, r)))
                    }
                }
            }
            "refresh_token" -> s.refresh(r.param("refresh_token").orEmpty(), "sdk")?.let { ok(s.tokenJson(it)) }
                ?: oauthError(400, "invalid_grant", "Invalid refresh token")
            else -> oauthError(400, "unsupported_grant_type", "Unsupported grant type")
        }
    }

    /** An unsigned JWT carrying the subject, for callers that keep the id token. */
    private fun idToken(user: JMap, clientId: String, r: Req): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val now = System.currentTimeMillis() / 1000
        val claims = linkedMapOf("iss" to "http://127.0.0.1:${r.ex.localAddress.port}/sdk/oauth", "sub" to s.customer(user)["id"],
            "aud" to clientId, "iat" to now, "exp" to now + s.lifetime, "email" to user["email"])
        // The header says alg none and the signature part is empty. A standard OpenID provider
        // signs ID tokens, with RS256 unless the client registered otherwise, so a client that
        // verifies the ID token signature will reject this token.
        return b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(Json.write(claims).toByteArray()) + "."
    }

    private fun userInfo(user: JMap): Resp {
        val c = s.customer(user)
        return ok(linkedMapOf("customer_id" to c["id"], "given_name" to c["first_name"], "family_name" to c["last_name"],
            "email" to c["email"], "phone_number" to c["mobile_number"], "sub" to c["id"]))
    }
}
