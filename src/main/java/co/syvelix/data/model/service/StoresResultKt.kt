/*
 * Declares shared constants and reads a merchant-branch pair by name instead of by first and
 * second.
 */
@file:JvmName("StoresResultKt")

package co.syvelix.data.model.service

import com.google.android.gms.maps.model.LatLng

const val ELASTICSEARCH_TYPE = 0
const val CONTENTFUL_TYPE = 1
const val EXPLORE_HEADER_TEXT = "EXPLORE"
const val MERCHANT_HEADER_TEXT = "MERCHANTS"
const val CATEGORY_HEADER_TEXT = "CATEGORIES"


val Pair<Merchant, Merchant.Branch>.merchant: Merchant
    get() = first

val Pair<Merchant, Merchant.Branch>.branch: Merchant.Branch
    get() = second

/**
 * Uses the branch's own coordinates rather than anything on the merchant.
 */
val Pair<Merchant, Merchant.Branch>.latLng: LatLng
    get() = second.latLng
