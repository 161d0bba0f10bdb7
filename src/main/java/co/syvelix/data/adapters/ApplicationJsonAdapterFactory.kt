/*
 * Marks an abstract Moshi adapter factory for Kotshi and exposes Kotshi's implementing object as
 * one shared INSTANCE.
 */
package co.syvelix.data.adapters

import com.squareup.moshi.JsonAdapter
import se.ansman.kotshi.KotshiJsonAdapterFactory

@KotshiJsonAdapterFactory
abstract class ApplicationJsonAdapterFactory : JsonAdapter.Factory {

    companion object {
        val INSTANCE: ApplicationJsonAdapterFactory =
            KotshiApplicationJsonAdapterFactory
    }

}
