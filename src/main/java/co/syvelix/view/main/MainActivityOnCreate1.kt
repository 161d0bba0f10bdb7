/*
 * Adapts a PublishSubject of WindowInsetsCompat into a one-argument Kotlin function, so each
 * insets value passed to invoke is pushed on to the subject's subscribers.
 */
package co.syvelix.view.main

import androidx.core.view.WindowInsetsCompat
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the subject's onNext
internal class MainActivityOnCreate1(subject: PublishSubject<WindowInsetsCompat>) :
    Function1<WindowInsetsCompat, Any?>, FunctionReference(1, subject) {
    /**
     * The receiver is the subject given to the constructor, so this cast always matches.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: WindowInsetsCompat) {
        (receiver as PublishSubject<WindowInsetsCompat>).onNext(p1)
    }

    override val name: String
        get() = "onNext"

    /**
     * Owner and signature describe the referenced member for reflection; the parameter appears as
     * Object because onNext is generic.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PublishSubject::class.java)

    override fun getSignature(): String = "onNext(Ljava/lang/Object;)V"
}
