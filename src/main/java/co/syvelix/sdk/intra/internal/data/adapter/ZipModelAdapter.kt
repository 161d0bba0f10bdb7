/*
 * Shared contract for adapters that turn the one value they wrap into a core checkout model.
 */
package co.syvelix.sdk.intra.internal.data.adapter

internal interface ZipModelAdapter<T> {
    fun adapt(): T
}
