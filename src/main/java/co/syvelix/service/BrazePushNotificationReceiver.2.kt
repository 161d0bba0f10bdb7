package co.syvelix.service

/**
 * Private, so these result keys are visible only within this file.
 */
private const val OCR_VERIFICATION_RESULT_BRAZE_KEY = "ocr_passed_verification"
private const val REWARDS_REDEEMED_RESULT_BRAZE_KEY = "redeemed"

// Braze Intent
const val notificationReceived = "co.syvelix.intent.APPBOY_PUSH_RECEIVED"
const val notificationOpened = "co.syvelix.intent.APPBOY_NOTIFICATION_OPENED"
