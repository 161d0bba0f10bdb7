package co.syvelix.view.webview.custom

/**
 * The key is matched by spelling, so URLs that carry it must use this exact name.
 */
const val ZIP_APP_FALLBACK_URL_QUERY_PARAM = "zipAppFallbackUrl"
