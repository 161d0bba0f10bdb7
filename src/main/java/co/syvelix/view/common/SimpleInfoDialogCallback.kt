package co.syvelix.view.common

/**
 * A simple implementation of [InfoDialogCallback] which just sets up empty methods.
 * User of this class can then override methods that are needed.
 */
open class SimpleInfoDialogCallback : InfoDialogCallback{
    /**
     * All three actions default to no-ops, so subclasses override only what they need.
     */
    override fun primaryAction() {
    }

    override fun secondaryAction() {
    }

    override fun clickableTextAction() {
    }
}
