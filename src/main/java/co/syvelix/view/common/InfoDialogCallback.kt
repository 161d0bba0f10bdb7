/*
 * Three no-argument handlers the implementer supplies, one per dialog action.
 */
package co.syvelix.view.common

interface InfoDialogCallback {
    fun primaryAction()
    fun secondaryAction()
    fun clickableTextAction()
}
