/*
 * Single approved application state with fixed primary and secondary texts.
 */
package co.syvelix.view.common

import co.syvelix.R

object Approved :
    ApplicationUiState(
        primaryTextRes = R.string.application_primary_approved,
        secondaryTextRes = R.string.application_secondary_approved
    )
