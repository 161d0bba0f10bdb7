/*
 * Wraps the strokeColorInt extension from co.syvelix.util as a bound, mutable Kotlin property
 * reference on one MaterialButton. get and set go straight to that button, while name, owner and
 * signature describe the property for reflection.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.util.strokeColorInt
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ContentfulAdapterHelperButtonStrokeColor(button: MaterialButton) : MutablePropertyReference0(button) {
    override fun get(): Any? {
        return (receiver as MaterialButton).strokeColorInt
    }

    override val name: String get() {
        return "strokeColorInt"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinPackage(Class.forName("co.syvelix.util.ViewExtKt"), "app_standardProductionRelease")
    }

    /**
     * Unlike the tint extension, this getter takes a MaterialButton rather than a general View.
     */
    override fun getSignature(): String {
        return "getStrokeColorInt(Lcom/google/android/material/button/MaterialButton;)I"
    }

    override fun set(value: Any?) {
        (receiver as MaterialButton).strokeColorInt = (value as Number).toInt()
    }
}
