/*
 * Predicate that is true only when the value is an ApiSuccess, of any type; null fails.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ApiSuccess

/** [ApiSuccess] filter */
object ApiSuccessFilter : (Any?) -> Boolean {
    override fun invoke(any: Any?): Boolean = any is ApiSuccess<*>
}
