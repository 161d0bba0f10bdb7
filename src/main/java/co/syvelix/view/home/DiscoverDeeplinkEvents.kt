/*
 * Turns a BehaviorSubject held by Koin into a stream of deeplink strings, gating each on the
 * fragment's pincode status and resetting the subject afterwards.
 */
package co.syvelix.view.home

import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition

// Emits a pending discover deeplink once the pincode check has passed, then clears it.
internal class DiscoverDeeplinkEvents(
    private val fragment: DashboardFragment
) : () -> Observable<String> {
    override fun invoke(): Observable<String> {
        // The lookup passes no scope and empty parameters, and the cast to BehaviorSubject<String>
        // is unchecked.
        val subject = fragment
            .getKoin()
            .instanceRegistry
            .resolve<Any>(
                InstanceRequest(
                    KoinName.DISCOVER_DEEPLINK.name,
                    BehaviorSubject::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as BehaviorSubject<String>

        return subject
            .filter {
                // An empty string means no pending link, and it is also the value written back
                // after delivery.
                it.isNotEmpty()
            }
            .delay {
                // Each link waits until pincodeSubject emits PASSED, and earlier statuses do not
                // release it.
                fragment
                    .pincodeSubject
                    .filter {
                        it == PincodeStatus.PASSED
                    }
            }
            .doAfterNext {
                // Storing an empty value stops later subscribers replaying the delivered link, and
                // that value re-enters this chain, where the filter drops it.
                subject.onNext("")
            }
    }
}
