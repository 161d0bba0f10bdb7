/*
 * Defers a Koin lookup of a PublishSubject until invoked, using the name, scope and parameters
 * fixed at construction.
 */
package co.syvelix.view.home

import android.content.ComponentCallbacks
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class PublishSubjectInject1(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition
) : () -> Any? {
    /**
     * Koin is taken from the ComponentCallbacks on each call, and the result is Any?, so callers
     * cast it.
     */
    override fun invoke(): Any? {
        return callbacks.getKoin().instanceRegistry.resolve(
            InstanceRequest(
                name,
                PublishSubject::class,
                scope,
                parameters
            )
        )
    }
}
