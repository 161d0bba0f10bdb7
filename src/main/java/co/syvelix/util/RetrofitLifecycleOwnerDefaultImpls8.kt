/*
 * A shared no-op callback that takes any value and ignores it.
 */
package co.syvelix.util

import kotlin.jvm.internal.Lambda

internal object RetrofitLifecycleOwnerDefaultImpls8 : Lambda<Unit>(1),
    (Any) -> Unit {
    override fun invoke(it: Any) {
    }
}
