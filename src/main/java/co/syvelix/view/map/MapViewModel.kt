/*
 * Holds map screen state: deeplink options, category icons, cached merchant and branch pairs, and
 * the current category selection, and exposes Rx streams for card clicks, filter clicks, history
 * resets and category queries. Selecting a category updates the selection subject first and then
 * fires queryCategoryEvents, so listeners that read selectedCategory or selectedCategoryId see the
 * new value. lastLocation returns the device location wrapped in an ApiResult, and fetchSVG loads
 * an icon's SVG over the caching HTTP client in the background.
 */
package co.syvelix.view.map

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModel
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.model.service.NoCategory
import co.syvelix.data.model.service.SelectableCategory
import co.syvelix.data.model.service.contentful.explore.MapDeeplinkOptions
import co.syvelix.di.HttpModule
import co.syvelix.util.ZipLogger
import co.syvelix.util.error
import com.caverock.androidsvg.SVG
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay2.PublishRelay
import com.patloew.rxlocation.RxLocation
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.Unit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class MapViewModel constructor(
    private val httpModule: HttpModule,
    private val app: Application,
    private val rxLocation: RxLocation
) : ViewModel(), ZipLogger {

    var mapDeeplinkOptions: MapDeeplinkOptions? = null

    val categoryIconsSubject: BehaviorSubject<List<CategoryIcon>> = BehaviorSubject.create()

    var merchantsCacheData: List<Pair<Merchant, Merchant.Branch>> = listOf()

    /**
     * Null until a selection is made, and whenever the current value is not a CategoryIcon.
     */
    val selectedCategory: CategoryIcon? get() = selectedCategorySubject.value as? CategoryIcon
    /**
     * The first deeplink category takes precedence over the user's selection; the result is null
     * if neither exists.
     */
    val selectedCategoryId: String? get() = mapDeeplinkOptions?.categories?.firstOrNull()
        ?: selectedCategory?.id

    private val selectedCategorySubject: BehaviorSubject<SelectableCategory> = BehaviorSubject.create()
    /**
     * Carries no data; subscribers read the selection again when it fires.
     */
    private val queryCategorySubject: PublishSubject<Unit> = PublishSubject.create()
    val queryCategoryEvents: Observable<Unit> = queryCategorySubject

    val resetHistorySubject: PublishSubject<Unit> = PublishSubject.create()
    val resetHistoryEvents: Observable<Unit> = resetHistorySubject

    val mapCardClickRelay: PublishRelay<Pair<Merchant, Merchant.Branch>> = PublishRelay.create()
    val mapCategoryFilterClickRelay: PublishRelay<CategoryIcon> = PublishRelay.create()

    /**
     * Because this is a getter, each access checks the fine location permission again and builds a
     * new Observable; without the permission it emits a single ApiError.
     */
    val lastLocation: Observable<ApiResult<LatLng>> get() =
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Errors are turned into ApiError values instead of ending the stream, and completing
            // without a value emits nothing.
            rxLocation.location().lastLocation()
                .toSingle()
                .retryWhen { errors ->
                    val maxRetries = 3
                    // Each failure is paired with a count from 1 to 4: counts 1 and 2 wait 1.5 s
                    // and resubscribe, and count 3 passes the error on, so there are three
                    // attempts in all.
                    errors.zipWith(Flowable.range(1, maxRetries + 1))
                        .flatMap { (throwable, retryCount) ->
                            if (retryCount < maxRetries) {
                                Flowable.timer(1500, TimeUnit.MILLISECONDS)
                            } else {
                                Flowable.error(throwable)
                            }
                        }
                }
                .map { LatLng(it.latitude, it.longitude) }
                .toObservable()
                .flatMap<ApiResult<LatLng>>(
                    { val resp: ApiResult<LatLng> = ApiSuccess(it); Observable.just(resp) },
                    { val resp: ApiResult<LatLng> = ApiError(it); Observable.just(resp) },
                    { Observable.empty() }
                )
        } else {
            Observable.just(ApiError(Exception("Location permission not granted")))
        }


    /**
     * Runs asynchronously: the parsed SVG is stored in the receiver's svg property from an OkHttp
     * callback thread, and any failure is only logged.
     */
    fun CategoryIcon.fetchSVG() {

        val request = Request.Builder()
            .url(this.url)
            .build()

        val call = httpModule.cacheHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                error("Failed to load $name.", e)
            }

            override fun onResponse(call: Call, response: Response) {

                val body = response.body()

                if (body != null) {
                    try {
                        // use closes the stream even when parsing throws.
                        body.byteStream().use { inputStream ->
                            svg = SVG.getFromInputStream(inputStream)
                        }
                    } catch (e: Exception) {
                        error("Failed to load $name", e)
                    }
                } else {
                    // A missing body is logged and svg is left unchanged.
                    error("Response body for call ${call.request().url()} not found.")
                }
            }
        })
    }

    fun selectCategory(category: CategoryIcon, triggerQuery: Boolean = true) {
        selectedCategorySubject.onNext(category)
        // Pass false to change the selection without triggering a new query.
        if (triggerQuery) queryCategorySubject.onNext(Unit)
    }

    fun clearSelectedCategory() {
        // Unlike selectCategory, clearing always triggers a query.
        selectedCategorySubject.onNext(NoCategory)
        queryCategorySubject.onNext(Unit)
    }
}
