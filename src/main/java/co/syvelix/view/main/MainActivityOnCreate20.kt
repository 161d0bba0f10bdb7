/*
 * Wraps a PublishSubject of product-type lists as a one-argument Kotlin function, so each list
 * passed to invoke is emitted unchanged to the subject's subscribers.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ProductType
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the subject's onNext
internal class MainActivityOnCreate20(subject: PublishSubject<List<ProductType>>) :
    Function1<List<ProductType>, Any?>,
    FunctionReference(1, subject) {
    /**
     * The receiver is always the constructor's subject, so this unchecked cast matches.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(productTypes: List<ProductType>) {
        (receiver as PublishSubject<List<ProductType>>).onNext(productTypes)
    }

    override val name: String
        get() = "onNext"

    /**
     * Owner and signature identify PublishSubject.onNext for reflection; the erased parameter type
     * is Object.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PublishSubject::class.java)

    override fun getSignature(): String = "onNext(Ljava/lang/Object;)V"
}
