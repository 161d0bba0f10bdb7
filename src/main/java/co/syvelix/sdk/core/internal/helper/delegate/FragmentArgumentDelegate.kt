/*
 * Lets a Fragment property be stored in and read from the fragment's arguments Bundle, keyed by
 * the property's name. Writing creates a Bundle if none exists, stores the value with the put
 * method matching its runtime type and reassigns the arguments. Reading requires that arguments
 * exist and that the key holds a non-null value, otherwise it throws IllegalStateException.
 */
package co.syvelix.sdk.core.internal.helper.delegate

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>
    ): T {
        val key = property.name
        val arguments = thisRef.arguments
            ?: throw IllegalStateException("Cannot read property $key if no arguments have been set")
        // A missing key or a null entry reaches the throw; because T is erased, the cast itself is
        // unchecked.
        return arguments.get(key) as? T
            ?: throw IllegalStateException("Property $key could not be read")
    }

    override fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: T
    ) {
        val arguments: Bundle = thisRef.arguments ?: Bundle()
        val key: String = property.name

        // Order matters: String must precede CharSequence, Bundle must precede Parcelable, and
        // boxed numbers and arrays must precede Serializable. Unlisted types such as Boolean or
        // Double fall through to putSerializable.
        when (value) {
            is String -> arguments.putString(key, value)
            is Int -> arguments.putInt(key, value)
            is Short -> arguments.putShort(key, value)
            is Long -> arguments.putLong(key, value)
            is Byte -> arguments.putByte(key, value)
            is ByteArray -> arguments.putByteArray(key, value)
            is Char -> arguments.putChar(key, value)
            is CharArray -> arguments.putCharArray(key, value)
            is CharSequence -> arguments.putCharSequence(key, value)
            is Float -> arguments.putFloat(key, value)
            is Bundle -> arguments.putBundle(key, value)
            is Binder -> BundleCompat.putBinder(arguments, key, value)
            is Parcelable -> arguments.putParcelable(key, value)
            is Serializable -> arguments.putSerializable(key, value)
            else -> throw IllegalStateException("Type $value of property $key is not supported")
        }

        // Reassignment is needed when a new Bundle was created above.
        thisRef.arguments = arguments
    }
}
