/*
 * Gathers analytics events for page views, user actions, errors and SDK flow steps, and uploads
 * them to the server in batches. Each track call builds an event and adds it to an in-memory queue
 * on the app lifecycle scope. Once ten events are queued, or a flush is forced, the queue is
 * drained under a lock and the batch is passed through a channel. One IO coroutine takes each
 * batch in turn, joins it with events cached locally from earlier failures, uploads the lot and
 * waits five seconds before taking the next.
 */
package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.repository.TrackingRepository
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.error.displayName
import co.syvelix.sdk.core.internal.error.exception.ApiHttpException
import co.syvelix.sdk.core.internal.helper.ext.clearEventsInLocalCache
import co.syvelix.sdk.core.internal.helper.ext.currentTimestampInSeconds
import co.syvelix.sdk.core.internal.helper.ext.launchWithDefaultErrorHandler
import co.syvelix.sdk.core.internal.helper.ext.logThrowable
import co.syvelix.sdk.core.internal.helper.ext.retrieveEventsInLocalCache
import co.syvelix.sdk.core.internal.helper.ext.saveEventsToLocalCache
import co.syvelix.sdk.core.internal.helper.ext.stacktraceDetail
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * checkIfNeedFlush drains the queue once it holds at least this many events.
 */
private const val MAX_EVENT_FLUSH_THRESHOLD = 10

/**
 * Pause after each upload before the listener takes the next batch.
 */
private const val EVENT_FLUSH_THROTTLE_MS = 5000L

/**
 * Most events kept in the local cache after a failed upload.
 */
private const val MAX_EVENT_CACHE_THRESHOLD = 1000

internal object TrackingModule {

    init {
        // The listener is started once, when the object is first initialised, and only if the app
        // coroutine context is ready at that moment.
        startListeningFlushEvent()
    }

    /**
     * The collecting coroutines and checkIfNeedFlush share this queue. It also serves as the lock,
     * so only one drain runs at a time.
     */
    private val eventQueue: ConcurrentLinkedQueue<ZipSDKAnalyticEvent> = ConcurrentLinkedQueue()
    /**
     * The channel has no buffer, so each send suspends until the listener receives it. Batches are
     * therefore handed over one at a time, in step with the upload pacing.
     */
    private val sendingEventsQueue = Channel<List<ZipSDKAnalyticEvent>>()

    fun trackPageView(page: ZipSDKAnalyticEvent.Page, label: String? = null) {
        // The funnel comes from the flow type current at the moment of the call.
        val pageEvent = ZipSDKAnalyticEvent(
            type = ZipSDKAnalyticEvent.EventType.PAGE_VIEW,
            page = page.pageName,
            funnel = ZipSDKContext.currentFlowType.trackingFunnel,
            label = label,
            timestamp = currentTimestampInSeconds
        )
        collectEvent(pageEvent)
    }

    fun trackUserAction(
        page: ZipSDKAnalyticEvent.Page,
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        val userActionEvent = ZipSDKAnalyticEvent(
            type = ZipSDKAnalyticEvent.EventType.USER_ACTION,
            page = page.pageName,
            funnel = ZipSDKContext.currentFlowType.trackingFunnel,
            action = action,
            label = label,
            timestamp = currentTimestampInSeconds
        )
        collectEvent(userActionEvent)
    }

    fun trackError(error: ZipSDKException) {
        // Error events carry no page, funnel or timestamp.
        val errorEvent = ZipSDKAnalyticEvent(
            type = ZipSDKAnalyticEvent.EventType.ERROR,
            error = ZipSDKAnalyticEvent.TrackableError(
                type = error.errorSubType.displayName,
                description = error.getTrackingDescription(),
                detail = error.stacktraceDetail
            )
        )
        collectEvent(errorEvent)
    }

    fun trackGeneralEvent(
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        trackSDKEvent(ZipSDKAnalyticEvent.EventType.GENERAL, action, label)
    }

    fun trackAuthEvent(
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        trackSDKEvent(ZipSDKAnalyticEvent.EventType.AUTH, action, label)
    }

    fun trackCheckoutEvent(
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        trackSDKEvent(ZipSDKAnalyticEvent.EventType.CHECKOUT, action, label)
    }

    fun trackSubscriptionEvent(
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        trackSDKEvent(ZipSDKAnalyticEvent.EventType.SUBSCRIPTION, action, label)
    }

    private fun trackSDKEvent(
        eventType: ZipSDKAnalyticEvent.EventType,
        action: ZipSDKAnalyticEvent.Action,
        label: String? = null
    ) {
        // These events carry no page or timestamp.
        val sdkEvent = ZipSDKAnalyticEvent(
            type = eventType,
            funnel = ZipSDKContext.currentFlowType.trackingFunnel,
            action = action,
            label = label
        )
        collectEvent(sdkEvent)
    }

    private fun collectEvent(event: ZipSDKAnalyticEvent) {
        // While the context is not ready, the event is logged and dropped rather than queued.
        if (!ZipSDKContext.isAppCoroutineContextReady) {
            zipSDKLogger.error("try to collect event but app coroutine scope has not initialised.")
            return
        }
        zipSDKLogger.verbose("sending event: ${event.type.name}")
        // The add and threshold check run in a launched coroutine, so the event may reach the
        // queue after this call returns.
        ZipSDKContext.appLifecycleCoroutineScope.launchWithDefaultErrorHandler {
            eventQueue.add(event)
            checkIfNeedFlush()
        }
    }

    fun checkIfNeedFlush(forceFlush: Boolean = false) {
        // The size is checked outside the lock. The drain then empties the whole queue, including
        // events added meanwhile, so twelve queued events go out as one batch of twelve.
        if (eventQueue.size >= MAX_EVENT_FLUSH_THRESHOLD || forceFlush) {
            synchronized(eventQueue) {
                try {
                    val events = mutableListOf<ZipSDKAnalyticEvent>()
                    while (eventQueue.isNotEmpty()) {
                        events.add(eventQueue.poll())
                    }
                    // A forced flush on an empty queue sends nothing.
                    if (events.isNotEmpty()) {
                        // Sending happens in its own coroutine because send suspends and this
                        // function is neither suspending nor free to block while holding the lock.
                        ZipSDKContext.appLifecycleCoroutineScope.launchWithDefaultErrorHandler {
                            sendingEventsQueue.send(events)
                        }
                    }
                } catch (throwable: Throwable) {
                    throwable.logThrowable(false)
                }
            }
        }
    }

    private fun startListeningFlushEvent() {
        if (!ZipSDKContext.isAppCoroutineContextReady) {
            zipSDKLogger.error("try to start tracking event listener but app coroutine scope has not initialised.")
            return
        }
        ZipSDKContext.appLifecycleCoroutineScope.launchWithDefaultErrorHandler(Dispatchers.IO) {
            for (sendingEvents in sendingEventsQueue) {
                flush(sendingEvents)
                // With three batches ready back to back, the third upload starts at least ten
                // seconds after the first.
                delay(EVENT_FLUSH_THROTTLE_MS)
            }
        }
    }

    suspend fun flush(sendingEvents: List<ZipSDKAnalyticEvent>) {
        val flushEvents = mutableListOf<ZipSDKAnalyticEvent>()
        // Cached events come before new ones, so the oldest go first, and the cache is cleared
        // only after a successful upload. On failure, drop keeps the newest thousand: 1200 events
        // drop 200, while 800 events drop none.
        try {
            flushEvents.addAll(retrieveEventsInLocalCache())
            flushEvents.addAll(sendingEvents)
            zipSDKLogger.verbose("Flushing events to remote: ${flushEvents.size} events")
            TrackingRepository.sendAnalyticEvents(flushEvents)
            zipSDKLogger.verbose("Flush the events to the server successfully!")
            clearEventsInLocalCache()
        } catch (throwable: Throwable) {
            // keep the newest events in local cache.
            saveEventsToLocalCache(flushEvents.drop(maxOf(0, flushEvents.size - MAX_EVENT_CACHE_THRESHOLD)))
            zipSDKLogger.verbose("failed to flush: ${throwable.message}]")
        }
    }

    private fun ZipSDKException.getTrackingDescription(): String? {
        // HTTP errors are described as status and description joined by a bar, for example
        // "500|empty description" when the description is null.
        return if (this is ApiHttpException) {
            "$statusCode|${description ?: "empty description"}"
        } else {
            description
        }
    }
}
