/*
 * Gives a generic read/write handle on one TextView's color via Anko's textColor extension; the
 * view is fixed when the reference is built.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a list view tile text. */
internal class ContentfulListViewTileTextColor3(view: TextView): MutablePropertyReference0(view) {
  /**
   * Returns the color boxed as Any?, obtained through the extension on each call rather than
   * stored in this object.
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
