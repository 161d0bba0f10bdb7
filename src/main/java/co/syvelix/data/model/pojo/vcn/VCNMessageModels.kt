/*
 * Builds the fallback VCN error texts from Android string resources through ZipApp.context. Each
 * getter makes a fresh content object, so every model holding defaults owns separate instances,
 * and its init can set their types without clashing. defaultMessageModel is built once, when this
 * file's top-level values are first used.
 */
package co.syvelix.data.model.pojo.vcn

import co.syvelix.R
import co.syvelix.ZipApp

/**
 * Passes every field explicitly, with the same values the VCNMessagingErrorsModel defaults would
 * give.
 */
val defaultMessageModel: VCNMessagingErrorsModel = VCNMessagingErrorsModel(
    blocked = getDefaultVCNBlockedContent(),
    bundledOrder = getDefaultVCNBundledContent(),
    general = getDefaultVCNGenericContent(),
    unsupported = getDefaultVCNUnsupportedContent(),
    toolTipMessages = getDefaultVCNToolTip()
)

/**
 * Of the four error texts, only this one and the unsupported one fill link; general and bundled
 * leave it null.
 */
fun getDefaultVCNBlockedContent(): VCNErrorMessageContent {
    return VCNErrorMessageContent(
        title = ZipApp.context.getString(R.string.vcn_error_messaging_mcc_block_title),
        body = ZipApp.context.getString(R.string.vcn_error_messaging_mcc_block_description),
        link = ZipApp.context.getString(R.string.vcn_error_messaging_mcc_block_linked),
        buttonText = ZipApp.context.getString(R.string.vcn_error_messaging_mcc_block_button_text),
    )
}

fun getDefaultVCNGenericContent(): VCNErrorMessageContent {
    return VCNErrorMessageContent(
        title = ZipApp.context.getString(R.string.vcn_error_messaging_general_title),
        body = ZipApp.context.getString(R.string.vcn_error_messaging_general_description),
        buttonText = ZipApp.context.getString(R.string.vcn_error_messaging_general_button_text),
    )
}

fun getDefaultVCNBundledContent(): VCNErrorMessageContent {
    return VCNErrorMessageContent(
        title = ZipApp.context.getString(R.string.vcn_error_messaging_bundled_title),
        body = ZipApp.context.getString(R.string.vcn_error_messaging_bundled_description),
        buttonText = ZipApp.context.getString(R.string.vcn_error_messaging_bundled_button_text),
    )
}

fun getDefaultVCNUnsupportedContent(): VCNErrorMessageContent {
    return VCNErrorMessageContent(
        title = ZipApp.context.getString(R.string.vcn_error_messaging_unsupported_title),
        body = ZipApp.context.getString(R.string.vcn_error_messaging_unsupported_description),
        buttonText = ZipApp.context.getString(R.string.vcn_error_messaging_unsupported_button_text),
        link = ZipApp.context.getString(R.string.vcn_error_messaging_unsupported_linked),
    )
}

/**
 * Only the bundled-order tool tip gets a default text.
 */
fun getDefaultVCNToolTip(): VCNToolTipMessages {
    return VCNToolTipMessages(
        bundledOrder = ZipApp.context.getString(R.string.vcn_browser_bundled_auth_warning)
    )
}
