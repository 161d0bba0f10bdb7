package co.syvelix.sdk.core.internal.helper.ext

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates is visible to Java only, so Kotlin looks it up by name.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
