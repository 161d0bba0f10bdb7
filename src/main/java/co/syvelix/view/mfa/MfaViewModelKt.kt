/*
 * Names the two halves of a (product type, verified) pair.
 */
@file:JvmName("MfaViewModelKt")

package co.syvelix.view.mfa

import co.syvelix.data.model.service.ProductType

val Pair<ProductType, Boolean>.type: ProductType
    get() = first

val Pair<ProductType, Boolean>.isVerified: Boolean
    get() = second
