/*
 * Maps a throwable to a user-facing string from app resources, picking the text by the IO error
 * category the throwable converts to.
 */
package co.syvelix.util

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError

object VirtualCardErrorHandling {

        fun getVirtualCardErrorMessage(error: Throwable): String =
            when (error.convertToIOError()) {
                IOResponse.NETWORK_ERROR -> ZipApp.context
                    .getString(R.string.network_not_available_message)

                IOResponse.CONNECTION_ERROR -> ZipApp.context
                    .getString(R.string.connection_error_message)

                // HTTP errors share the fallback text with every unmatched category, so no server
                // text reaches the user.
                IOResponse.HTTP_ERROR -> ZipApp.context
                    .getString(R.string.fallback_error_message)
                else -> ZipApp.context.getString(R.string.fallback_error_message)
        }
}
