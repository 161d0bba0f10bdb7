/*
 * Contentful field keys that carouselsOf reads each carousel type's tile entries from.
 */
@file:JvmName("CarouselSectionKt")

package co.syvelix.data.model.service.contentful.explore

const val JTBD_ITEMS = "jtbdItems"

const val TOP_STORE_ITEMS = "topStoreItems"

const val SHOP_STORE_ITEMS = "shopSearchItems"

const val CAROUSELS = "carousels"
