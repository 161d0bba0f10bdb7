/*
 * Reads per-customer configuration and segment strings from a Firebase Realtime Database as RxJava
 * Observables, and writes segments back. The customer id comes from UserPreferences or from the
 * customer repository's broadcast stream. Every read goes through toObservable, which races a
 * single-value listener against an offline error and a 30-second timeout. Each public read turns
 * failure into a default value. updateCustomerSegments and apiMethod share the cached
 * UserPreferences.latestCustomerSegments.
 */
package co.syvelix.data.repository

import android.app.Application

import co.syvelix.R
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.CustomerFeature
import co.syvelix.data.model.service.asCustomerFeature
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.logNonFatalException

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class CustomerPropertyRepository(
    private val customerRepository: CustomerRepository,
    app: Application
) : BaseRepository<String>() {

    /**
     * Keys come from string resources and are joined as child paths under databaseRef.
     */
    private val url = app.getString(R.string.firebase_db_ref)
    private val vcnUsers = app.getString(R.string.firebase_db_vcn_users)
    private val tapAndZipPilotUsersKey = app.getString(R.string.firebase_db_tap_and_zip_pilot_users)
    private val personalisedContentModelsKey = app.getString(R.string.firebase_personalised_content_models)
    private val dataKey = app.getString(R.string.firebase_db_path_data)
    private val usersKey = app.getString(R.string.firebase_db_path_users)
    private val userSegmentsKey = app.getString(R.string.firebase_db_path_user_segments)

    /**
     * Set only after a successful segment write, so identical segments are not rewritten while
     * this instance lives.
     */
    private var hasUserSegmentUpdated = false
    private val databaseRef = FirebaseDatabase.getInstance().getReferenceFromUrl(url)

    private inline fun <reified T> DataSnapshot.getTypedValue(): T {
        // Reads the snapshot value untyped and casts it to the requested type.
        return getValue(Any::class.java) as T
    }

    override fun apiMethod(): Observable<ApiResult<String>> {
        // A stored id is used directly. Otherwise each customer broadcast is mapped to its id, and
        // a failure reading it becomes an ApiError.
        val customerIdResult: Observable<ApiResult<String>> = when (val id = UserPreferences.customerId) {
            null -> customerRepository.broadcast
                .map {
                    when (it) {
                        is ApiSuccess -> try { ApiSuccess(it.data.id) } catch (e: Exception) { ApiError(e) }
                        is ApiError -> ApiError<String>(it.throwable)
                    }
                }
            else -> Observable.just(ApiSuccess(id))
        }

        // Equal consecutive results trigger no second lookup. A result with null data, such as an
        // ApiError, passes through unchanged.
        return customerIdResult.distinctUntilChanged().flatMap {
            it.data?.let { customerId ->
                val customerSegmentRef = databaseRef
                    .child(dataKey)
                    .child(userSegmentsKey)
                    .child(customerId)
                // A read failure, or a null node making the !! throw, falls back to the last
                // cached segments.
                toObservable(customerSegmentRef.first())
                    .map { snapshot -> ApiSuccess(snapshot.getValue(String::class.java)!!) }
                    .onErrorReturnItem(ApiSuccess(UserPreferences.latestCustomerSegments))
            } ?: Observable.just(it)
        }
    }

    /**
     * Each emitted customer triggers a read of the data/users/<id> node. Any failure yields a
     * default CustomerFeature().
     */
    fun getFeaturesConfig(): Observable<CustomerFeature> {
        return customerRepository
            .broadcast
            .withoutErrors()
            .flatMap { customer: Customer ->
                val customerFeaturesRef = databaseRef
                    .child(dataKey)
                    .child(usersKey)
                    .child(customer.id)

                toObservable(customerFeaturesRef.first())
                    .map { snapshot ->
                        snapshot.asCustomerFeature
                    }
                    .onErrorReturnItem(CustomerFeature())
            }
    }

    @Deprecated("Since VCN is fully launched, this config is deprecated, should be deleted at 1.3.0")
    fun getShopAnywhereConfig(): Observable<Boolean> {
        return customerRepository
            .broadcast
            .withoutErrors()
            .flatMap { customer: Customer ->
                val customerVCNCountRef = databaseRef
                    .child(vcnUsers)
                    .child(customer.id)

                // toBoolean is case-insensitive: "TRUE" gives true, while a missing value gives
                // the string "null" and so false.
                toObservable(customerVCNCountRef.first())
                    .map { ds -> ds.value.toString().toBoolean() }
                    .onErrorReturnItem(false)
            }
    }

    /**
     * A null customerId throws at once, before any Observable is built, so onErrorReturnItem
     * cannot catch it.
     */
    fun getTapAndZipPilotConfig(customerId: String?): Observable<Boolean> {
        val customerPilotStatusRef = databaseRef
            .child(tapAndZipPilotUsersKey)
            .child(customerId!!)

        return toObservable(customerPilotStatusRef.first())
            .map { ds ->
                ds.value?.toString()?.toBoolean() ?: false
            }
            .onErrorReturnItem(false)
    }

    fun getPersonalisedContentmodelConfig(): Observable<ApiSuccess<List<String>>> {
        val customerPilotStatusRef = databaseRef
            .child(personalisedContentModelsKey)

        return toObservable(customerPilotStatusRef.first())
            .map { ds ->
                val allowedModels = ds.getValue(object : GenericTypeIndicator<ArrayList<String>>() {}).orEmpty()
                ApiSuccess(allowedModels)
            }
            .onErrorReturnItem(ApiSuccess(emptyList()))
    }

    /**
     * Returns null when there is no customer id, or when an earlier write succeeded and the
     * segments equal the cached value. For example, after "A" succeeds, "A" returns null but "B"
     * writes.
     */
    fun updateCustomerSegments(segments: String): Task<Void>? = UserPreferences
        .customerId
        ?.takeIf { !(hasUserSegmentUpdated && segments == UserPreferences.latestCustomerSegments) }
        ?.let {
            // The complete listener caches the segments even when the write fails, so apiMethod's
            // fallback shows the last attempted value.
            databaseRef
                .child(dataKey)
                .child(userSegmentsKey)
                .child(it)
                .setValue(segments)
                .addOnSuccessListener { hasUserSegmentUpdated = true }
                .addOnCompleteListener { UserPreferences.latestCustomerSegments = segments }
        }

    /**
     * The query's ref yields the DatabaseReference for this same location, which toObservable
     * listens on.
     */
    private fun DatabaseReference.first() = limitToFirst(1).ref

    /**
     * ambArray mirrors whichever source first emits an item or error and disposes the rest. The
     * offline check runs once, when toObservable is called, not on each subscription.
     */
    private fun toObservable(source: DatabaseReference) =
        Observable.ambArray(
            Observable.create<DataSnapshot> { emitter ->
                val listener = object : ValueEventListener {
                    // Emits the single snapshot and completes. An exception thrown downstream
                    // during onNext is logged and forwarded as an error.
                    override fun onDataChange(ds: DataSnapshot) = try {
                        emitter.onNext(ds)
                        emitter.onComplete()
                    } catch (e: Exception) {
                        val error = e.also { logNonFatalException(it) }
                        emitter.onError(error)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // Cancellation, such as a permission denial, is logged and becomes a
                        // stream error.
                        val error = databaseError.toException().also { logNonFatalException(it) }
                        emitter.onError(error)
                    }
                }

                // Disposal, including losing the race, detaches the listener.
                emitter.setCancellable { source.removeEventListener(listener) }
                source.addListenerForSingleValueEvent(listener)
            },
            when {
                // Offline at call time fails at once; otherwise this source never emits and cannot
                // win.
                isNetworkDisconnected() -> Observable.error<DataSnapshot>(ConnectException())
                else -> Observable.never<DataSnapshot>()
            },
            Observable.error<DataSnapshot>(SocketTimeoutException()).delay(30, TimeUnit.SECONDS, true)
        )
}
