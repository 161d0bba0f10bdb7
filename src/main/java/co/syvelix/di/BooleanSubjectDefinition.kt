/*
 * Builds a fresh BehaviorSubject<Boolean> with no initial value on each call, ignoring its
 * parameters.
 */
package co.syvelix.di

import io.reactivex.subjects.BehaviorSubject
import org.koin.core.parameter.ParameterList

internal object BooleanSubjectDefinition : (ParameterList) -> BehaviorSubject<Boolean> {
    override fun invoke(parameters: ParameterList) = BehaviorSubject.create<Boolean>()
}
