package co.syvelix.util.experiments.optimizely

import com.optimizely.ab.bucketing.UserProfileService

/*
* User profile service that neither stores nor returns profiles,
* so bucketing is not sticky.
* */
class NonStickyUserProfileService : UserProfileService {
    override fun save(userProfile: Map<String, Any>) {
        // Not implemented as Non Sticky
    }

    /**
     * With no stored profile, bucketing is worked out afresh on every decision.
     */
    override fun lookup(userId: String): MutableMap<String, Any>? =
        null
}
