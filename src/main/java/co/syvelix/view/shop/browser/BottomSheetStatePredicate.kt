package co.syvelix.view.shop.browser

import io.reactivex.functions.Predicate

/**
 * Returns true if the bottom sheet state has gone from state 4 to either state 6 or state 3.
 * */
object BottomSheetStatePredicate : Predicate<ShopsWebFragmentUIImpl.BottomSheetState> {
    /**
     * Other moves out of state 4, and any move from another state, give false.
     */
    override fun test(state: ShopsWebFragmentUIImpl.BottomSheetState) =
            state.lastState == 4
                    && (state.newState == 6
                    || state.newState == 3)
}
