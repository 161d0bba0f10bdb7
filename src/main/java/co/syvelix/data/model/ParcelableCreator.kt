package co.syvelix.data.model

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates is visible to Java only, so Kotlin looks it up by name.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
