/*
 * Accepts only CheckableImageButton instances; null and every other value are rejected.
 */
package co.syvelix.util

import com.google.android.material.internal.CheckableImageButton

private object InnerEndIconFilter : Function1<Any?, Boolean> {
    override fun invoke(value: Any?): Boolean = value is CheckableImageButton
}
