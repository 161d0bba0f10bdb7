/*
 * Experiment events, each holding the key string it is reported under.
 */
package co.syvelix.util.experiments

enum class ExperimentEvent(val eventKey: String) {
    SIGN_UP_CLICK("SIGN_UP_CLICK"),
    TAP_AND_ZIP_CARD_GENERATED("tap_and_zip_card_generated")
}
