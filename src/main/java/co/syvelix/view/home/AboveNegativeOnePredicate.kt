package co.syvelix.view.home

import io.reactivex.functions.Predicate

/** -1 < it ~ "is a value of at least 0" */
object AboveNegativeOnePredicate : Predicate<Int> {
    /**
     * Zero passes and negatives fail; this matches int >= 0 for every Int.
     */
    override fun test(int: Int): Boolean = -1 < int
}
