/*
 * Lists the feature flags; each carries the key string that is sent to the Optimizely client as
 * type.
 */
package co.syvelix.util.experiments

enum class FeatureType(val type: String) : OptimizelyType {
    VCN_OUTAGE("vcn_outage"),
    CLOSE_ACCOUNT("close_account"),
    GIFTCARD_INSTANT_DELIVERY("giftcard_instant_delivery"),
    ZIPPAY_APPLY_URL("zippay_signup_url"),
    REPAYMENTS_URL("repayments_url"),
    JTBD_ON_DASHBOARD("jtbd_on_dashboard"),
    TAP_AND_ZIP_TILE_ON_DASHBOARD("tap_and_zip_tile_on_dashboard")
}
