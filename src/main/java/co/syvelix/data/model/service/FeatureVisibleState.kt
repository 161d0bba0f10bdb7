/*
 * Lists the three visibility states a feature can have.
 */
package co.syvelix.data.model.service

enum class FeatureVisibleState {
    NOT_SHOW, SHOW_ALL, SHOW_PARTIAL
}
