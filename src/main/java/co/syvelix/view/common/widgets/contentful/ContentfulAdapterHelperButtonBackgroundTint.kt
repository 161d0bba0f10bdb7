/*
 * Exposes the backgroundTintColorInt extension from co.syvelix.util as a bound, mutable Kotlin
 * property reference on one MaterialButton. get and set read and write the tint on the button
 * passed in. name, owner and signature describe the property to Kotlin reflection.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.util.backgroundTintColorInt
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ContentfulAdapterHelperButtonBackgroundTint(button: MaterialButton) : MutablePropertyReference0(button) {
    override fun get(): Any? {
        return (receiver as MaterialButton).backgroundTintColorInt
    }

    override val name: String get() {
        return "backgroundTintColorInt"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinPackage(Class.forName("co.syvelix.util.ViewExtKt"), "app_standardProductionRelease")
    }

    override fun getSignature(): String {
        return "getBackgroundTintColorInt(Landroid/view/View;)I"
    }

    /**
     * Needs a Number, or a ClassCastException follows; toInt truncates, so 2.9 becomes 2.
     */
    override fun set(value: Any?) {
        (receiver as MaterialButton).backgroundTintColorInt = (value as Number).toInt()
    }
}
