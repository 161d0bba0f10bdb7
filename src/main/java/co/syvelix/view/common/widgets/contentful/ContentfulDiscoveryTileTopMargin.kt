/*
 * Exposes the topMargin field of one ConstraintLayout.LayoutParams as a property reference; reads
 * and writes act directly on the bound params instance.
 */
package co.syvelix.view.common.widgets.contentful

import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to the top margin of a discovery tile's layout params. */
internal class ContentfulDiscoveryTileTopMargin(params: androidx.constraintlayout.widget.ConstraintLayout.LayoutParams): MutablePropertyReference0(params) {
  override fun get(): Any? = (receiver as ConstraintLayout.LayoutParams).topMargin
  /**
   * Assigning the field alone does not request a layout pass; the new margin shows once the owning
   * view is laid out again.
   */
  override fun set(value: Any?) {
    (receiver as ConstraintLayout.LayoutParams).topMargin = (value as Number).toInt()
  }

  override val name: String
    get() = "topMargin"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinClass(ConstraintLayout.LayoutParams::class.java)

  override fun getSignature(): String = "getTopMargin()I"
}
