/*
 * Carousel tile field keys: a merchant id, plus regular and large content with their titles and
 * subtitle.
 */
@file:JvmName("CarouselTileKt")

package co.syvelix.data.model.service.contentful.explore

const val MERCHANT_ID = "merchantId"

const val CONTENT = "content"

const val LARGE_CONTENT = "largeContent"

const val LARGE_CONTENT_TITLE = "largeContentTitle"

const val LARGE_CONTENT_SUBTITLE = "largeContentSubTitle"

const val CONTENT_TITLE = "contentTitle"
