/*
 * Resolves a BehaviorSubject from Koin when invoked. The key is the raw BehaviorSubject class plus
 * name and scope. The String? element type plays no part, so the name picks which registered
 * subject comes back.
 */
package co.syvelix.view.main

import android.content.ComponentCallbacks

import io.reactivex.subjects.BehaviorSubject

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

class BehaviorSubjectInjection(
    private val receiver: ComponentCallbacks, 
    private val name: String, 
    private val scope: Scope?, 
    private val parameters: () -> ParameterList) : Function0<BehaviorSubject<String?>?> {
    override fun invoke(): BehaviorSubject<String?>? {
        return receiver.getKoin().instanceRegistry.resolve(InstanceRequest(this.name, BehaviorSubject::class, this.scope, this.parameters))
    }
}
