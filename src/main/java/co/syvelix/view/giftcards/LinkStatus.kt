package co.syvelix.view.giftcards

/**
 * Outcome of a request made; EMPTY is kept apart from FAILED and TIMEOUT.
 */
enum class LinkStatus {
    /**
     * represents success state of request made
     */
    SUCCESS,

    /**
     * represents timeout state of request made
     */
    TIMEOUT,

    /**
     * represents failed state of request made
     */
    FAILED,

    /**
     * represents empty state of request made
     */
    EMPTY
}
