/*
 * Asks the view model to trigger a fill only after a credit card form was detected; otherwise does
 * nothing.
 */
package co.syvelix.view.shop.browser

internal class CreditCardFormFillrAction(private val model: ShopsWebViewModel) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        if (model.creditCardFormDetected) {
            model.triggerFillrSubject.onNext(true)
        }
    }
}
