/*
 * A do-nothing function object that accepts Unit and discards it.
 */
package co.syvelix.view.shop.home

object EmptyUnitConsumer : (Unit) -> Unit {
	override fun invoke(p1: Unit) {}
}
