// Stands in for Koin 1.x (not served by any registry): the logger handed to startKoin.
package org.koin.log

/** Receives the container's messages (scope opened/closed). */
interface Logger {
    fun log(msg: String)
}

/** Drops every message. */
class EmptyLogger : Logger {
    override fun log(msg: String) = Unit
}
