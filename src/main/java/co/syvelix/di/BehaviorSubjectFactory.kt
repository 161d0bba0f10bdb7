/*
 * Koin-style factory that ignores its parameters and returns a new, empty string BehaviorSubject
 * on every call.
 */
package co.syvelix.di

import io.reactivex.subjects.BehaviorSubject
import org.koin.core.parameter.ParameterList

@Suppress("unused")
object BehaviorSubjectFactory : (ParameterList) -> BehaviorSubject<String> {
    override fun invoke(parameters: ParameterList): BehaviorSubject<String> {
        return BehaviorSubject.create()
    }
}
