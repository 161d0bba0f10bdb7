/*
 * Wraps Anko's textColor extension as a bound, mutable property reference on one MaterialButton.
 * get and set act on that button, and the owner is Anko's Sdk27PropertiesKt facade.
 */
package co.syvelix.view.common.widgets.contentful

import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

internal class ContentfulAdapterHelperButtonTextColor(button: MaterialButton) : MutablePropertyReference0(button) {
    override fun get(): Any? {
        return (receiver as MaterialButton).textColor
    }

    override val name: String get() {
        return "textColor"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinPackage(Class.forName("org.jetbrains.anko.Sdk27PropertiesKt"), "app_standardProductionRelease")
    }

    /**
     * The getter is declared on TextView, which MaterialButton extends.
     */
    override fun getSignature(): String {
        return "getTextColor(Landroid/widget/TextView;)I"
    }

    /**
     * Any Number is accepted and cut to an Int by toInt.
     */
    override fun set(value: Any?) {
        (receiver as MaterialButton).textColor = (value as Number).toInt()
    }
}
