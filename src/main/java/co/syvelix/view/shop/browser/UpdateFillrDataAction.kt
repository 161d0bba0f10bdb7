/*
 * Forwards each received customer to the view model's updateFillrData.
 */
package co.syvelix.view.shop.browser

import co.syvelix.data.model.service.Customer

class UpdateFillrDataAction(private val model: ShopsWebViewModel) : Function1<Customer, Unit> {
    override fun invoke(customer: Customer) {
        model.updateFillrData(customer)
    }
}
