package co.syvelix.data.adapters

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.util.ZipLogger
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.TimeUnit
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * This [CallAdapter.Factory] is to be used when constructing Retrofit.
 * It wraps an [RxJava2CallAdapterFactory] allowing us to utilise its logic for mapping service responses to RxJava2 types
 * but we provide our own approach for handling errors and retries.
 * This factory and its inner classes wrap the Observable so that we can provide retry logic which the traditional
 * [RxJava2CallAdapterFactory] does not offer.
 */
class ZipCallAdapterFactoryWrapper(
    private val wrappedFactory: RxJava2CallAdapterFactory,
    private val forceLogoutSubject: BehaviorSubject<Boolean>,
    private val nextTokenBroadcast: Observable<ApiResult<TokenResponse>>,
) : CallAdapter.Factory(), ZipLogger {

    /**
     * Takes the first type argument, with a wildcard such as ? extends T resolved to its upper
     * bound.
     */
    private fun Type.getParameter() = getParameterUpperBound(0, this as ParameterizedType)

    private fun Type.getRaw() = getRawType(this)

    override fun get(serviceMethodType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next factory for non-Observable types.
        if (serviceMethodType.getRaw() != Observable::class.java) return null

        // For Observable<ApiResult<T>>, the wrapped factory is asked for Observable<T>, so it
        // parses the body as T.
        val apiResultReturn = serviceMethodType.getParameter().getRaw() == ApiResult::class.java
        val wrappedReturnType = when (apiResultReturn) {
            true -> Types.newParameterizedType(Observable::class.java, serviceMethodType.getParameter().getParameter())
            false -> serviceMethodType
        }

        @Suppress("UNCHECKED_CAST")
        val wrapped = wrappedFactory.get(
            wrappedReturnType,
            annotations,
            retrofit
        ) as CallAdapter<Any, Any>

        return RetryingApiResultCallAdapter(
            returnApiResult = apiResultReturn,
            wrappedAdapter = wrapped,
            forceLogoutSubject = forceLogoutSubject,
            nextTokenBroadcast = nextTokenBroadcast
        )
    }

    /**
     * This [CallAdapter] wraps the one provided by the [RxJava2CallAdapterFactory] allowing us to modify its return.
     * The [returnApiResult] is used to determine if the [adapt] function should manipulate
     * its result, wrapping it in an [ApiResult] type.
     */
    class RetryingApiResultCallAdapter<R>(
        private val returnApiResult: Boolean,
        private val wrappedAdapter: CallAdapter<R, Any>,
        val forceLogoutSubject: BehaviorSubject<Boolean>,
        val nextTokenBroadcast: Observable<ApiResult<TokenResponse>>,
    ) : CallAdapter<R, Any>, ZipLogger {

        override val loggerTag: String = "RetrofitRetry"

        override fun responseType(): Type = wrappedAdapter.responseType()

        override fun adapt(call: Call<R>): Any {
            return try {
                var observable = wrappedAdapter.adapt(call) as Observable<Any>
                // Retrying runs before the ApiResult mapping, so only the final failure becomes an
                // ApiError.
                observable = observable.compose(retryWithBackoff)

                if (returnApiResult) {
                    // An error becomes a single ApiError item followed by completion, so
                    // subscribers never receive onError.
                    observable.flatMap<ApiResult<Any>>(
                        { Observable.just(ApiSuccess(it)) },
                        { forceLogoutOnErrorMapper<Any>()(it) },
                        { Observable.empty() }
                    )
                } else {
                    observable
                }
            } catch (e: Exception) {
                // A failure while adapting is reported the same way as a failure at runtime.
                if (returnApiResult) {
                    Observable.just(ApiError<R>(e))
                } else {
                    Observable.error<Any>(e)
                }
            }
        }

        /**
         * A simple transformer to handle errors returned from the API service.
         * The [throwable] is returned as an [ApiError]. If it is an unauthorised HttpException (401 or 403),
         * a true value is also emitted on the forceLogoutSubject after the [ApiError] is emitted.
         */
        private fun <T> forceLogoutOnErrorMapper(): (Throwable) -> Observable<ApiError<T>> = { throwable ->
            var observable: Observable<ApiError<T>> = throwable.run { Observable.just(ApiError(this)) }
            if (throwable.isHttpUnauthorised()) observable = observable.doAfterNext { forceLogoutSubject.onNext(true) }
            observable
        }

        /**
         * A transformer to retry failed calls with a randomised exponential back off if an [isHttpUnauthorised] error is caught.
         */
        private val retryWithBackoff = ObservableTransformer<Any, Any> {
            val random = Random()
            // This lambda runs once per composed call, so the state and random source are never
            // shared between calls.
            var lastIdpException: AuthorizationException? = null

            // Each error is paired with an attempt number from 1 to 3. The first two unauthorised
            // errors resubscribe after a delay, and the third ends the stream.
            it.retryWhen { errorThrower ->
                errorThrower.zipWith(
                    // range to determine the number of attempts (3 starts at 1)
                    Observable.range(1, MAX_RETRIES + 1)
                ).flatMap<Any> { (throwable, attempt) ->
                    if (!throwable.isHttpUnauthorised()) {
                        // if the throwable is something other than an unauthorised error we want to pass it along
                        Observable.error(throwable)
                    } else {

                        when (attempt <= MAX_RETRIES) {
                            true -> {

                                // see if we have a token refresh result waiting for us
                                nextTokenBroadcast.blockingSubscribe { result ->
                                    lastIdpException = when (result) {
                                        is ApiError -> (result.throwable as? AuthorizationException)
                                        else -> null
                                    }
                                }

                                // wait a random back off before resending the call
                                val num = random.nextInt(2 shl attempt - 1) + MIN_DELAY
                                Observable.timer(num.toLong(), TimeUnit.SECONDS)
                            }
                            // If the last token refresh failed, its error is surfaced. Otherwise
                            // the refresh worked but the API still refused, so the 401/403 is
                            // wrapped.
                            false -> {
                                // no more attempts, throw the last seen exception
                                Observable.error(
                                    lastIdpException ?: loopingAuthException(throwable)
                                )
                            }
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * In seconds, and added to the random part of each delay.
             */
            private const val MIN_DELAY = 1

            /**
             * Up to two resends, so at most three calls are made.
             */
            private const val MAX_RETRIES = 2

            /**
             * This function returns an [AuthorizationException] to let the app know that the
             * request was still not authorised although the identity provider gave a successful response.
             * Its error description gives the client a hint about why this error was thrown.
             */
            fun loopingAuthException(cause: Throwable) = AuthorizationException(
                0, 999, null,
                "API returned unauthorised after successful token refresh",
                null, cause
            )
        }
    }
}
