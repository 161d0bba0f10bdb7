/*
 * Predicate that passes only the exact, case-sensitive string "user_session_context".
 */
package co.syvelix.di

import io.reactivex.functions.Predicate

@Suppress("unused")
object UserSessionContextPredicate : Predicate<String> {
    override fun test(string: String): Boolean {
        return (string == "user_session_context")
    }
}
