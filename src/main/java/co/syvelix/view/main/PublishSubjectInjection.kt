/*
 * Resolves a PublishSubject by the raw PublishSubject class, name and scope. The return is
 * star-projected, so callers must cast it to the element type they expect. The name is what
 * separates subjects registered under this class.
 */
package co.syvelix.view.main

import android.content.ComponentCallbacks

import io.reactivex.subjects.PublishSubject

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

class PublishSubjectInjection(
    private val receiver: ComponentCallbacks, 
    private val name: String, 
    private val scope: Scope?, 
    private val parameters: () -> ParameterList) : Function0<PublishSubject<*>?> {
    override fun invoke(): PublishSubject<*>? {
        return receiver.getKoin().instanceRegistry.resolve(InstanceRequest(this.name, PublishSubject::class, this.scope, this.parameters))
    }
}
