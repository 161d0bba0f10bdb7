/*
 * Turns the subject's onNext into a function that takes any Throwable subtype, which becomes the
 * subject's latest value.
 */
package co.syvelix.view.home

import io.reactivex.subjects.BehaviorSubject

/** [BehaviorSubject.onNext] as a function */
class BehaviorSubjectOnNext<T : Throwable>(
    private val subject: BehaviorSubject<Throwable>,
) : (T) -> Unit {
    override fun invoke(t: T) {
        subject::onNext.invoke(t)
    }
}
