package co.syvelix.view.shop.vcn

import co.syvelix.data.model.service.VirtualCard
import io.reactivex.subjects.BehaviorSubject

const val CARD_DEFAULT_EXPIRE_MIN = 5

/**
 * True only when a value has been emitted and that value isn't VirtualCard.EMPTY.
 */
fun BehaviorSubject<VirtualCard>.hasValueAndNotEmpty() =
    hasValue() && value != VirtualCard.EMPTY
