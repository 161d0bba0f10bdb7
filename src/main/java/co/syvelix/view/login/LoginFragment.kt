package co.syvelix.view.login

/**
 * Request code for results from pincode setup.
 */
private const val PINCODE_SETUP_RC = 1
