package co.syvelix.view.referfriend.v2.views.home

/**
 * Request code 55, kept apart from codes 3 and 4, which the dispatcher's result handler matches
 * on.
 */
const val REFERRAL_PERMISSONS_RC = 55
