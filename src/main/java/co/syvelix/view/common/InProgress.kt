package co.syvelix.view.common

import co.syvelix.R

/**
 * The application has been started but not yet completed
 *
 * */
object InProgress : ApplicationUiState(R.string.application_primary_in_progress, R.string.application_secondary_in_progress)
