/*
 * Lets through only the tick whose value exactly equals the expireTime given at construction.
 */
package co.syvelix.view.instore.v2

import io.reactivex.functions.Predicate

internal class NewInStoreOverviewFragmentSetupBarcodeTimer1(private val expireTime: Long) : Predicate<Long> {
    override fun test(it: Long): Boolean = it == expireTime
}
