package co.syvelix.view.instore.v2.paymentflow

/**
 * Callbacks for the success, error and cancel outcomes.
 */
interface SimpleCallbackHandler {
    fun onSuccess()
    /**
     * Only the error outcome carries a cause.
     */
    fun onError(throwable: Throwable)
    fun onCancel()
}
