/*
 * Backs a Fragment property with the fragment's arguments Bundle, keyed by the property name.
 * Setting writes into that Bundle and reading fetches the same key. A property must be set before
 * it is read, or the read throws.
 */
package co.syvelix.util

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentArgumentDelegate<T : Any?> : ReadWriteProperty<Fragment, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val propertyName = property.name
        val arguments = thisRef.arguments
            ?: throw IllegalStateException("Cannot read property $propertyName if no arguments have been set")
        // A missing key and a stored null both end in the exception. Since setValue rejects null,
        // a nullable T can never round-trip a null.
        arguments.get(propertyName)
            ?.let {
                // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where
                // the value is used.
                return it as T
            }
            ?: throw IllegalStateException("Property $propertyName could not be read")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Any existing Bundle is reused, so entries for other properties survive each write.
        thisRef.arguments = (thisRef.arguments ?: Bundle()).also { bundle ->
            val propertyName = property.name
            // Branch order decides overlaps: a String is caught before CharSequence, and
            // Parcelable before Serializable. A Boolean or Double has no branch of its own and
            // goes through putSerializable. A null value falls to else and throws.
            when (value) {
                is String -> bundle.putString(propertyName, value)
                is Int -> bundle.putInt(propertyName, value)
                is Short -> bundle.putShort(propertyName, value)
                is Long -> bundle.putLong(propertyName, value)
                is Byte -> bundle.putByte(propertyName, value)
                is ByteArray -> bundle.putByteArray(propertyName, value)
                is Char -> bundle.putChar(propertyName, value)
                is CharArray -> bundle.putCharArray(propertyName, value)
                is CharSequence -> bundle.putCharSequence(propertyName, value)
                is Float -> bundle.putFloat(propertyName, value)
                is Bundle -> bundle.putBundle(propertyName, value)
                is Binder -> BundleCompat.putBinder(bundle, propertyName, value as IBinder)
                is Parcelable -> bundle.putParcelable(propertyName, value)
                is Serializable -> bundle.putSerializable(propertyName, value)
                else -> throw IllegalStateException("Type $value of property $propertyName is not supported")
            }
        }
    }
}
