package co.syvelix.view.home

import io.reactivex.functions.Predicate

/** Boolean it ~ @ see [Predicate] */
object BooleanIdentityPredicate : Predicate<Boolean> {
    /**
     * Passes true values through; use with filter to drop false emissions.
     */
    override fun test(bool: Boolean): Boolean = bool
}
