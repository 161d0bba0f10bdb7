/*
 * True only for counts of 1 or more; zero and negatives fail.
 */
package co.syvelix.view.home

import io.reactivex.functions.Predicate

/** 0 < it ~ @ see [PositiveCountPredicate] */
object PositiveCountPredicate : Predicate<Int> {
    override fun test(count: Int): Boolean = 0 < count
}
