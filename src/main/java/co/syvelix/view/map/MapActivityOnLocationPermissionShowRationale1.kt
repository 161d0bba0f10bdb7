/*
 * Sets up a rationale dialog so that OK resumes the held PermissionRequest and CANCEL abandons it
 * through its cancel path.
 */
package co.syvelix.view.map

import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import permissions.dispatcher.PermissionRequest

private class MapActivityOnLocationPermissionShowRationale1(private val request: PermissionRequest) : (AnkoMaterialAlertDialogBuilder) -> Unit {

                override fun invoke(builder: AnkoMaterialAlertDialogBuilder) {
                    builder.positiveButton("OK") { request.proceed() }
                    builder.negativeButton("CANCEL") { request.cancel() }
                }

            }
