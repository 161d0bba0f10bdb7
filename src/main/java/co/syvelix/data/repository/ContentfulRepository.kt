package co.syvelix.data.repository

/**
 * Const values are inlined at compile time, so changing one needs every module that uses it
 * rebuilt.
 */
const val REFER_INVITE_NAV = "invite_nav"

const val REFER_INVITE_HEADING = "invite_heading"


const val REFER_INVITE_DESCRIPTION = "invite_description"


const val REFER_INVITE_SMS = "invite_sms"


const val REFER_INVITE_BUTTON = "invite_button"

const val TOP_STORES_SEGMENTS = "top_stores"


const val JTBD_SEGMENTS = "jtbd"


const val PARAMETER_CONTENT_TYPE = "content_type"


const val PARAMETER_SEGMENTS = "segments"


const val PARAMETER_IDS = "ids"


const val PARAMETER_PROXY_ENABLED = "proxy_enabled"


const val PARAMETER_CANCEL_REQUEST = "cancel_request"
