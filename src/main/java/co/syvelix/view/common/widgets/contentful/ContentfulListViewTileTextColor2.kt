/*
 * Turns the text color of one bound TextView into a mutable property reference; both accessors
 * delegate to Anko's textColor extension.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a list view tile text. */
internal class ContentfulListViewTileTextColor2(view: TextView): MutablePropertyReference0(view) {
  override fun get(): Any? = (receiver as TextView).textColor
  override fun set(value: Any?) {
    (receiver as TextView).textColor = (value as Number).toInt()
  }

  /**
   * Matches the extension property's own name, textColor, so it lines up with the owner and
   * signature reported below.
   */
  override val name: String
    get() = "textColor"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(Class.forName("org.jetbrains.anko.Sdk27PropertiesKt"), "app_standardProductionRelease")

  override fun getSignature(): String = "getTextColor(Landroid/widget/TextView;)I"
}
