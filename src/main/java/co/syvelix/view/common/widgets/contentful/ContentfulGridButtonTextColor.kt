/*
 * Exposes the text color of one MaterialButton as a mutable property reference, using Anko's
 * textColor extension, which is declared on TextView rather than on the button class.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.jetbrains.anko.textColor

/** Bound reference to the text color of a grid view button. */
internal class ContentfulGridButtonTextColor(button: MaterialButton) : MutablePropertyReference0(button) {
  /**
   * Casting to TextView is enough because MaterialButton is a TextView subclass; the owner and
   * signature below likewise name the TextView extension.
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
