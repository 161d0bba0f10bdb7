// Stands in for Koin 1.x (not served by any registry): scopes holding Kind.Scope instances.
package org.koin.core.scope

import java.util.UUID
import org.koin.core.KoinContext
import org.koin.dsl.definition.BeanDefinition

/** Told about every scope that closes. */
interface ScopeCallback {
    fun onClose(id: String, uuid: String)
}

/** An open scope: scoped instances are created in it on first use and dropped when it closes. */
class Scope internal constructor(val id: String, private val koin: KoinContext) {
    val uuid: String = UUID.randomUUID().toString()
    internal val instances = HashMap<BeanDefinition<*>, Any>()
    var isClosed = false
        private set

    /** Drops the instances, forgets the scope and calls every registered ScopeCallback. Closing twice does nothing. */
    fun close() {
        val callbacks = synchronized(koin) {
            if (isClosed) return
            isClosed = true
            instances.clear()
            koin.scopeRegistry.remove(this)
            koin.scopeRegistry.callbacks.toList()
        }
        koin.logger.log("closed scope '$id' ($uuid)")
        callbacks.forEach { it.onClose(id, uuid) }
    }

    override fun toString() = "Scope('$id', $uuid)"
}

/** The open scopes by id, and the callbacks told when one closes. */
class ScopeRegistry internal constructor(private val koin: KoinContext) {
    private val scopes = HashMap<String, Scope>()
    internal val callbacks = ArrayList<ScopeCallback>()

    fun register(callback: ScopeCallback) = synchronized(koin) { callbacks += callback; Unit }

    fun getScope(id: String): Scope? = synchronized(koin) { scopes[id] }

    internal fun create(id: String): Scope = synchronized(koin) {
        check(id !in scopes) { "Koin scope '$id' is already open" }
        Scope(id, koin).also { scopes[id] = it; koin.logger.log("opened scope '$id' (${it.uuid})") }
    }

    internal fun getOrCreate(id: String): Scope = synchronized(koin) { scopes[id] ?: create(id) }

    internal fun remove(scope: Scope) {
        if (scopes[scope.id] === scope) scopes.remove(scope.id)
    }
}

/** Puts a definition's instances in the scope with this id. */
fun BeanDefinition<*>.setScope(scopeId: String) {
    this.scopeId = scopeId
}
