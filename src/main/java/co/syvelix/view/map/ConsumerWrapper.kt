package co.syvelix.view.map

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava [Consumer].
 */
internal class ConsumerWrapper(private val function: (Any?) -> Unit) : Consumer<Any?> {
    /**
     * Every value, null included, goes straight to the wrapped function.
     */
    override fun accept(t: Any?) {
        function(t)
    }
}
