/*
 * Exposes the bottomMargin field of one ConstraintLayout.LayoutParams as a readable and writable
 * property reference, always acting on the params object bound at construction.
 */
package co.syvelix.view.common.widgets.contentful

import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to the bottom margin of a discovery tile's layout params. */
internal class ContentfulDiscoveryTileBottomMargin(params: ConstraintLayout.LayoutParams): MutablePropertyReference0(params) {
  override fun get(): Any? = (receiver as ConstraintLayout.LayoutParams).bottomMargin

  /**
   * Any Number is accepted and narrowed with toInt, so 12.7 stores 12; null or a non-Number value
   * fails the cast and throws.
   */
  override fun set(value: Any?) {
    (receiver as ConstraintLayout.LayoutParams).bottomMargin = (value as Number).toInt()
  }

  override val name: String
    get() = "bottomMargin"

  override fun getOwner(): KDeclarationContainer =
    Reflection.getOrCreateKotlinClass(ConstraintLayout.LayoutParams::class.java)

  override fun getSignature(): String = "getBottomMargin()I"
}
