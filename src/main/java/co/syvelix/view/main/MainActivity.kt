package co.syvelix.view.main

const val WEB_VIEW_BACK_STACK_TAG = "webView"
/**
 * Top-level, so it is shared by every MainActivity instance in the process; null until assigned.
 */
private var wasLightTheme: Boolean? = null
