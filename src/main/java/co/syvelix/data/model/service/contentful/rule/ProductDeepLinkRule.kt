/*
 * Parcelable rule with two product-specific deep links, a preferred product short name and a
 * general fallback link. Every field is optional and defaults to null.
 */
package co.syvelix.data.model.service.contentful.rule

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductDeepLinkRule(
    val zmDeepLink: String? = null,
    val zpDeepLink: String? = null,
    val preferProduct: String? = null,
    val generalDeepLink: String? = null,
) : ContentfulRule, Parcelable
