/*
 * As an RxJava predicate, it lets only true values through, unchanged.
 */
package co.syvelix.view.instore.v2

import io.reactivex.functions.Predicate

internal object NewInStoreOverviewFragmentOnStart2 : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
