/*
 * Converts an optional gender string to Gender by uppercasing it with zipSDKDefaultLocale before
 * the name lookup.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Gender
import co.syvelix.sdk.core.internal.helper.ext.zipSDKDefaultLocale

internal class ZipGenderAdapter private constructor(
    private val gender: String?
) : ZipModelAdapter<Gender?> {

    /**
     * For example, "female" becomes "FEMALE" before valueOf. Null gives null, and a string that
     * matches no constant makes valueOf throw.
     */
    override fun adapt(): Gender? = gender?.uppercase(zipSDKDefaultLocale)?.let { Gender.valueOf(it) }

    companion object : FactoryHolder<ZipGenderAdapter, String?>(::ZipGenderAdapter)
}
