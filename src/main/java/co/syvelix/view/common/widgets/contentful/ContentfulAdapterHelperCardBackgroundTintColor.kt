/*
 * Wraps the backgroundTintColorInt extension as a bound, mutable property reference on one
 * MaterialCardView, mirroring the button variant. get and set act on the card, while name, owner
 * and signature describe the View-level extension for reflection.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.util.backgroundTintColorInt
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ContentfulAdapterHelperCardBackgroundTintColor(view: MaterialCardView) : MutablePropertyReference0(view) {
    override fun get(): Any? {
        return (receiver as MaterialCardView).backgroundTintColorInt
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
     * A non-Number value throws ClassCastException; a Long or Double is cut down by toInt.
     */
    override fun set(value: Any?) {
        (receiver as MaterialCardView).backgroundTintColorInt = (value as Number).toInt()
    }
}
