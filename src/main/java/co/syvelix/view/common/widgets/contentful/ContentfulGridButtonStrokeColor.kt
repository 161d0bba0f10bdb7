/*
 * Wraps one MaterialButton's strokeColorInt, an extension declared in co.syvelix.util, as a
 * property reference whose get and set both act on the bound button.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.util.strokeColorInt
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to the stroke color of a grid view button. */
internal class ContentfulGridButtonStrokeColor(button: MaterialButton) : MutablePropertyReference0(button) {
  override fun get(): Any? = (receiver as MaterialButton).strokeColorInt
  /**
   * A null or non-Number value throws at the cast; any other Number is narrowed with toInt before
   * it is handed to the extension setter.
   */
  override fun set(value: Any?) {
    (receiver as MaterialButton).strokeColorInt = (value as Number).toInt()
  }

  override val name: String
    get() = "strokeColorInt"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(Class.forName("co.syvelix.util.ViewExtKt"), "app_standardProductionRelease")

  override fun getSignature(): String = "getStrokeColorInt(Lcom/google/android/material/button/MaterialButton;)I"
}
