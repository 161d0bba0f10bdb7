package co.syvelix.sdk.core.internal.data.adapter

import com.squareup.moshi.JsonAdapter

/**
 * Entry point for the generated Kotshi [JsonAdapter.Factory].
 */
abstract class ApplicationJsonAdapterFactory : JsonAdapter.Factory {
    companion object {
        /**
         * Points at the generated object; add this instance to a Moshi builder.
         */
        val INSTANCE: ApplicationJsonAdapterFactory = KotshiApplicationJsonAdapterFactory
    }
}
