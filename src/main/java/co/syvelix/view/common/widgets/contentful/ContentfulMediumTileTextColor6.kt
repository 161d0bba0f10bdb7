/*
 * Wraps one TextView's text color as a mutable property reference; both accessors reach the view
 * fixed at construction through Anko's textColor extension.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a medium tile text. */
internal class ContentfulMediumTileTextColor6(view: TextView): MutablePropertyReference0(view) {
  /**
   * Holds no copy of the color: every call reads through the extension on the bound view and
   * returns the result boxed as Any?.
   */
  override fun get(): Any? = (receiver as TextView).textColor
  override fun set(value: Any?) {
    (receiver as TextView).textColor = (value as Number).toInt()
  }

  override val name: String
    get() = "textColor"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(Class.forName("org.jetbrains.anko.Sdk27PropertiesKt"), "app_standardProductionRelease")

  override fun getSignature(): String = "getTextColor(Landroid/widget/TextView;)I"
}
