/*
 * Parcelable holder for an optional product deep link rule attached to Contentful content.
 */
package co.syvelix.data.model.service.contentful

import android.os.Parcelable
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRule
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContentfulMeta(
    val deepLinkRule: ProductDeepLinkRule?
) : Parcelable
