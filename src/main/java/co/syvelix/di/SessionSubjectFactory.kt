/*
 * Returns a new string PublishSubject already wired so that emitting "user_session_context" clears
 * the wallet manager caches.
 */
package co.syvelix.di

import io.reactivex.subjects.PublishSubject
import org.koin.core.parameter.ParameterList

@Suppress("unused")
object SessionSubjectFactory : (ParameterList) -> PublishSubject<String> {
    override fun invoke(parameters: ParameterList): PublishSubject<String> {
        val emitter = PublishSubject.create<String>()
        // The subscription is attached before the subject is returned, so it receives every later
        // emission.
        emitter
            .filter(UserSessionContextPredicate)
            .subscribe(CacheClearingConsumer)
        return emitter
    }
}
