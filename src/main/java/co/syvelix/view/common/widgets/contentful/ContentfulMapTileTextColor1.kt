/*
 * Exposes one TextView's text color as a mutable property reference, routing reads and writes
 * through Anko's textColor extension on the bound view.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a map tile text. */
internal class ContentfulMapTileTextColor1(view: TextView): MutablePropertyReference0(view) {
  override fun get(): Any? = (receiver as TextView).textColor
  /**
   * Writing the Long 0xFF000000 stores the Int -16777216, because toInt keeps the low 32 bits
   * unchanged.
   */
  override fun set(value: Any?) {
    (receiver as TextView).textColor = (value as Number).toInt()
  }

  override val name: String
    get() = "textColor"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(Class.forName("org.jetbrains.anko.Sdk27PropertiesKt"), "app_standardProductionRelease")

  override fun getSignature(): String = "getTextColor(Landroid/widget/TextView;)I"
}
