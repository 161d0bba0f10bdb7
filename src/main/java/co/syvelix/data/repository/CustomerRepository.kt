package co.syvelix.data.repository

import android.app.Application
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.data.service.CustomerApi
import co.syvelix.util.logBrazeCustomEvent
import co.syvelix.util.setAnalyticsUser
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the latest customer and republishes it from customerBehaviorSubject, which replays the
 * most recent customer to each new subscriber.
 */
class CustomerRepository(passcodeLoginSubject: BehaviorSubject<Boolean>,
                         private val customerApi: CustomerApi,
                         private val app: Application) : BaseRepository<Customer>() {
  val customerBehaviorSubject = BehaviorSubject.create<Customer>()

  /**
   * The logging subscription compares only ids, so analytics and the launch event run once per
   * customer change. The second subscription uses equals, so it passes on any change to the
   * customer.
   */
  init {
    //observe the customer broadcast for logging
    broadcast.withoutErrors()
        .distinctUntilChanged { oldConsumer, newConsumer ->  oldConsumer.id == newConsumer.id }
        .compositeSubscribe { customer ->
          //since the customerID is used as "login" this indicates if the user is already logged in
          passcodeLoginSubject.onNext(UserPreferences.customerId == null)
          //set up analytics for the consumer
          app.setAnalyticsUser(customer)

          // Sent each time a customer with a different id arrives, not on every refresh.
          ZipApp.context.logBrazeCustomEvent(R.string.braze_custom_event_app_launch)
        }


    // Resend the observable for customer broadcasts
    broadcast.withoutErrors()
        .distinctUntilChanged()
        .compositeSubscribe { customer -> customerBehaviorSubject.onNext(customer) }
  }

  override fun apiMethod(): Observable<ApiResult<Customer>> = customerApi.getCustomer()

}
