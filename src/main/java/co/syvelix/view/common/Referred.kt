package co.syvelix.view.common

import co.syvelix.R

/**
 * Application state for when the application has been referred already.
 */
object Referred : ApplicationUiState(
        primaryTextRes = R.string.application_primary_referred,
        secondaryTextRes = R.string.application_secondary_referred
)
