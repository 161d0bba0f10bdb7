/*
 * Mixes ZipLogger into a contract that only exposes an AuthManager.
 */
package co.syvelix.util

import co.syvelix.di.AuthManager

interface SocialLoginHelper : ZipLogger {
    val authManager: AuthManager
}
