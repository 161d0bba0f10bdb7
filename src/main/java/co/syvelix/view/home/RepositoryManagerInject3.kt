/*
 * Defers resolving RepositoryManager from Koin until invoked, using the name, optional scope and
 * parameters captured at construction.
 */
package co.syvelix.view.home

import android.content.ComponentCallbacks
import co.syvelix.di.RepositoryManager
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class RepositoryManagerInject3(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition
) : () -> Any? {
    /**
     * The registry is asked again on each call, and the Any? result needs a cast to
     * RepositoryManager.
     */
    override fun invoke(): Any? {
        return callbacks.getKoin().instanceRegistry.resolve(
            InstanceRequest(
                name,
                RepositoryManager::class,
                scope,
                parameters
            )
        )
    }
}
