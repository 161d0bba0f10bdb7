/*
 * These are the minimum fling travel in px and vertical speed in px/s that onFling requires before
 * it reports a swipe.
 */
@file:JvmName("RecyclerViewItemTouchListenerKt")

package co.syvelix.view.instore.v2

internal const val SWIPE_DISTANCE_THRESHOLD: Int = 80

internal const val SWIPE_VELOCITY_THRESHOLD: Int = 100
