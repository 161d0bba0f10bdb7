/*
 * A stateless Rx predicate that lets only true Boolean emissions through.
 */
package co.syvelix.view.home

import io.reactivex.functions.Predicate

private object DashboardContentfulSecondFilter : Predicate<Boolean> {
    override fun test(it: Boolean) = it
}
