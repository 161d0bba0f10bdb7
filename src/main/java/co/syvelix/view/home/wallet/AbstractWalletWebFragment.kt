package co.syvelix.view.home.wallet

/**
 * Request code 2, kept apart from the download permission's request code 0.
 */
private const val APP_SETTINGS_RC = 2
