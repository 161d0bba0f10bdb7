/*
 * Defers a Koin lookup of a BehaviorSubject until invoked, using the name, scope and parameters
 * fixed at construction.
 */
package co.syvelix.view.home

import android.content.ComponentCallbacks
import io.reactivex.subjects.BehaviorSubject
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class BehaviorSubjectInject2(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition
) : () -> Any? {
    /**
     * Koin is reached through the ComponentCallbacks on every call, and the untyped result must be
     * cast by the caller.
     */
    override fun invoke(): Any? {
        return callbacks.getKoin().instanceRegistry.resolve(
            InstanceRequest(
                name,
                BehaviorSubject::class,
                scope,
                parameters
            )
        )
    }
}
