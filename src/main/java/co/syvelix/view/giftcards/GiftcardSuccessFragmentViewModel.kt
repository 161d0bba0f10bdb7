/*
 * Polls the order-status endpoint for a purchased giftcard and publishes the outcome as a
 * GiftcardLinkStatus through giftcardLinkStatus. pollStatus builds a chain that sends one request
 * straight away through startWith, then another each time waitAndPoll pushes into
 * giftcardShouldPollSubject. Each request waits pollFrequency first. Every successful API result
 * goes to handleGiftcardStatusResponse, which may replace pollFrequency and pollPeriod from
 * response headers. It then either publishes a final status or calls waitAndPoll, which loops
 * until pollPeriod has passed since firstPollTimestamp and then publishes TIMEOUT. Statuses go out
 * on a PublishSubject, so an observer must subscribe before pollStatus runs.
 */
package co.syvelix.view.giftcards

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.repository.GiftcardsRepository
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.util.nowInMillis
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.giftcards.data.GiftcardStatusResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import okhttp3.Headers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import retrofit2.Response
import java.util.concurrent.TimeUnit

const val RECOMMENDED_POLLING_FREQUENCY = "X-Zip-Rate-Limit-Per-Sec"
const val RECOMMENDED_POLLING_PERIOD = "X-Zip-Recommend-Poll-For-Secs"

class GiftcardSuccessFragmentViewModel : DisposableContextViewModel(), KoinComponent {

    private val giftcardsRepository: GiftcardsRepository by inject()

    /**
     * Each Unit pushed here starts another poll round; nothing is replayed, so pushes made before
     * pollStatus subscribes are lost.
     */
    private val giftcardShouldPollSubject = PublishSubject.create<Unit>()
    private val giftcardLinkStatusSubject = PublishSubject.create<GiftcardLinkStatus>()
    /**
     * Exposed through hide() so callers can observe statuses but cannot push them.
     */
    val giftcardLinkStatus: Observable<GiftcardLinkStatus> = giftcardLinkStatusSubject.hide()

    /**
     * Delay in milliseconds before each request; defaults to 1000 and may be replaced by the
     * frequency header.
     */
    private var pollFrequency = TimeUnit.SECONDS.toMillis(1)
    /**
     * Set once, just before the first request, and is the base that isTimeout measures from; while
     * null, waitAndPoll does nothing.
     */
    private var firstPollTimestamp: Long? = null
    private var lastPollingTimestamp: Long? = null
    /**
     * Total time in milliseconds that polling may run before TIMEOUT; defaults to 30000 and may be
     * replaced by the period header.
     */
    private var pollPeriod: Long = TimeUnit.SECONDS.toMillis(30)

    private val experimentsManager: ExperimentsManager by inject()

    // Header values are in seconds; converted to milliseconds
    private fun getRecommendedPollingFrequencey(headers: Headers): Long? {
        // For example, a header value of 0.5 gives 0.5 * 1000 = 500; a missing header gives null,
        // and a non-numeric value throws NumberFormatException.
        return headers.get(RECOMMENDED_POLLING_FREQUENCY)?.toDouble()?.times(1000)?.toLong()
    }

    private fun getRecommendedPollingPeriod(headers: Headers): Long? {
        // Same conversion as the frequency header, so 45 becomes 45000; null when the header is
        // absent.
        return headers.get(RECOMMENDED_POLLING_PERIOD)?.toDouble()?.times(1000)?.toLong()
    }

    fun pollStatus(shoppingCart: ZipShoppingCart) {
        // With the feature off, no request is made and TIMEOUT is published at once.
        if (experimentsManager.isFeatureEnabled(FeatureType.GIFTCARD_INSTANT_DELIVERY)) {
            // startWith(Unit) makes the first request run without waiting for a push; the delay
            // applies to every trigger, and pollFrequency is read when this chain is built.
            compositeSubscribe(
                giftcardShouldPollSubject
                    .startWith(Unit)
                    .delay(pollFrequency, TimeUnit.MILLISECONDS)
                    .flatMap {
                        // The timestamps are taken before the request, so a response always finds
                        // firstPollTimestamp set.
                        if (firstPollTimestamp == null) {
                            firstPollTimestamp = nowInMillis
                        }
                        lastPollingTimestamp = nowInMillis
                        giftcardsRepository.pollOrder(GiftcardPollRequest(shoppingCart.reference))
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            ) { apiResult ->
                when (apiResult) {
                    is ApiSuccess -> {
                        // Any exception while reading headers or body, such as an unparsable
                        // header value, is treated like an unfinished status and leads to another
                        // wait.
                        kotlin.runCatching {
                            handleGiftcardStatusResponse(apiResult.data)
                        }.onFailure { waitAndPoll() }
                    }
                    is ApiError -> waitAndPoll()
                }
            }
        } else {
            giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.TIMEOUT))
        }
    }

    /**
     * Header values are applied first, so they take effect even when the body then leads to a
     * final status or a retry.
     */
    private fun handleGiftcardStatusResponse(response: Response<GiftcardStatusResponse>) {
        response
            .headers()
            .let { getRecommendedPollingFrequencey(it) }
            ?.let { pollFrequency = it }

        response
            .headers()
            .let { getRecommendedPollingPeriod(it) }
            ?.let { pollPeriod = it }

        response
            .body()
            ?.let {
                when (it.zipStatus) {
                    GiftcardStatusResponse.GiftCardStatus.SUCCESS -> {
                        // A gifting option takes priority over links; with neither a gifting
                        // option nor a non-blank link or delegate link, a SUCCESS is reported as
                        // TIMEOUT.
                        if (it.gifting != null) {
                            giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.SUCCESS, giftingOption = it.gifting))
                        } else if (it.link.isNullOrBlank() && it.delegateLink.isNullOrBlank()) {
                            giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.TIMEOUT))
                        } else {
                            giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.SUCCESS, it.link, it.delegateLink))
                        }
                    }
                    // FAILED is final and stops the loop, because waitAndPoll is not called; any
                    // other status polls again.
                    GiftcardStatusResponse.GiftCardStatus.FAILED -> giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.FAILED))
                    else -> waitAndPoll()
                }
            }
            ?: run {
                // A response without a body polls again.
                waitAndPoll()
            }
    }

    private fun waitAndPoll() {
        // Does nothing while firstPollTimestamp is null, which is only the case before the first
        // request has been issued.
        firstPollTimestamp?.apply {
            // loop until poll period exceeded
            if (isTimeout(this)) {
                giftcardLinkStatusSubject.onNext(GiftcardLinkStatus(LinkStatus.TIMEOUT))
            } else {
                giftcardShouldPollSubject.onNext(Unit)
            }
        }
    }

    private fun isTimeout(oldTimestamp: Long): Boolean {
        // For example, with the first poll at 10000, a period of 30000 and now at 40000, 40000 -
        // 10000 >= 30000 gives true, so reaching the boundary itself counts as timed out.
        return nowInMillis - oldTimestamp >= pollPeriod
    }
}
