package co.syvelix.view.webview

const val BLANK_PAGE_URL = "about:blank"

/**
 * Request code for the file picker result. It must differ from other request codes this fragment
 * uses.
 */
private const val PICKFILE_RC = 1
