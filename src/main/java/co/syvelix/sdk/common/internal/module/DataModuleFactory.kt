/*
 * Builds a DataModule around a Moshi made from a given builder. It also registers enum adapters
 * that decode unknown JSON strings to a fallback constant.
 */
package co.syvelix.sdk.common.internal.module

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter

object DataModuleFactory {
    fun create(moshiBuilder: Moshi.Builder): DataModule = object : DataModule {
        override val moshi: Moshi = moshiBuilder.build()
    }
}

inline fun <reified T : Enum<T>> Moshi.Builder.addEnumAdapterWithFallback(fallbackValue: T) = add(
    T::class.java,
    EnumJsonAdapter
        .create(T::class.java)
        .withUnknownFallback(fallbackValue)
)
