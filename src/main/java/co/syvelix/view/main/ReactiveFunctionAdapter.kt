package co.syvelix.view.main

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to RxJava's [Function].
 */
private class ReactiveFunctionAdapter(private val function: (Any) -> Any) : Function<Any, Any> {
    /**
     * Passes the argument straight to the wrapped function and returns its result as is.
     */
    override fun apply(t: Any) = function.invoke(t)
}
