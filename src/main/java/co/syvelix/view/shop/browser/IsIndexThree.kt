/*
 * Tests whether a position equals exactly three; every other index gives false.
 */
package co.syvelix.view.shop.browser

object IsIndexThree : Function1<Int, Boolean> {
    override fun invoke(position: Int) = position == 3
}
