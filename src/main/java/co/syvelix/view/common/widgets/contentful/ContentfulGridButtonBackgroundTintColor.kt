/*
 * Exposes the backgroundTintColorInt extension from co.syvelix.util on one MaterialButton as a
 * mutable property reference, so the tint can be read and written through a generic property
 * handle.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import co.syvelix.util.backgroundTintColorInt
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to the background tint color of a grid view button. */
internal class ContentfulGridButtonBackgroundTintColor(button: MaterialButton) : MutablePropertyReference0(button) {
  /**
   * The receiver is cast only to View because the extension is declared on View, as the signature
   * below shows, and a MaterialButton is a View.
   */
  override fun get(): Any? = (receiver as View).backgroundTintColorInt
  override fun set(value: Any?) {
    (receiver as View).backgroundTintColorInt = (value as Number).toInt()
  }

  override val name: String
    get() = "backgroundTintColorInt"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(Class.forName("co.syvelix.util.ViewExtKt"), "app_standardProductionRelease")

  override fun getSignature(): String = "getBackgroundTintColorInt(Landroid/view/View;)I"
}
