/*
 * Wraps one TextView so its text color can be read and assigned through a property-reference
 * object; every call reaches the same bound view.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a discovery tile text. */
internal class ContentfulDiscoveryTileTextColor3(view: TextView): MutablePropertyReference0(view) {
  override fun get(): Any? = (receiver as TextView).textColor
  /**
   * The value arrives as Any?, so it is cast to Number and narrowed: a Long 0xFF336699 becomes the
   * Int -13408615 with the same ARGB bits.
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
