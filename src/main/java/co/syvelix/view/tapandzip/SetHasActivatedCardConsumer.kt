/*
 * Stores each received Boolean in the hasActivatedCard flag of UserPreferences, replacing any
 * earlier value.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.preferences.UserPreferences

import io.reactivex.functions.Consumer

internal object SetHasActivatedCardConsumer : Consumer<Boolean> {
    override fun accept(hasActivatedCardFromServer: Boolean) {
        UserPreferences.hasActivatedCard = hasActivatedCardFromServer
    }
}
