/*
 * Lists screen states; content stays shown while loading, and only ERROR_STATE counts as an error.
 */
package co.syvelix.view.common

enum class ViewState {
    LOADING,
    CONTENT,
    EMPTY_STATE,
    ERROR_STATE;

    val shouldShowContent: Boolean
        get() = this == LOADING || this == CONTENT

    val isError: Boolean
        get() = this == ERROR_STATE
}
