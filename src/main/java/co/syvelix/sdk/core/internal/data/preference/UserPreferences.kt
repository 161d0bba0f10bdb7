package co.syvelix.sdk.core.internal.data.preference

import co.syvelix.sdk.common.internal.preferences.ZipPrefModel
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.FlowType

/**
 * Per-user state; AuthManager clears it on logout.
 */
internal object UserPreferences : ZipPrefModel(ZipSDKContext.appContext) {

    override val prefName = "co.syvelix.sdk_user_prefs"

    /**
     * Ordinal of the FlowType whose token was stored last.
     */
    var lastUpdatedFlow by intPref(FlowType.GENERIC.ordinal)

    var lastChallengeStartTimestamp by longPref(0L)

    var triedChallengeAttempts by intPref(0)
}
