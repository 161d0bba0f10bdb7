package co.syvelix.di

/**
 * Toggle this Boolean to enable/disable any no-proxy behaviour in the application.
 */
const val shouldEnabledNoProxy = true
