/*
 * As an RxJava predicate, it inverts the test and lets only false values through.
 */
package co.syvelix.view.instore.v2

import io.reactivex.functions.Predicate

internal object NewInStoreOverviewFragmentOnStart28 : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = !it
}
