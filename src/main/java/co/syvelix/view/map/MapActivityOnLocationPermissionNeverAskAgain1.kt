/*
 * Sets up a two-button dialog, where SETTINGS opens this app's details page in system settings
 * through the activity and waits for a result, and CANCEL only closes the dialog.
 */
package co.syvelix.view.map

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import co.syvelix.util.AnkoMaterialAlertDialogBuilder

private class MapActivityOnLocationPermissionNeverAskAgain1(private val activity: MapActivity) : (AnkoMaterialAlertDialogBuilder) -> Unit {

                override fun invoke(builder: AnkoMaterialAlertDialogBuilder) {
                    // The package URI built from the builder's context picks which app's details
                    // screen opens.
                    builder.positiveButton("SETTINGS") { _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", builder.ctx.packageName, null))

                        // request code of the app settings screen
                        activity.startActivityForResult(intent, 1)
                    }
                    builder.negativeButton("CANCEL") { }
                }

            }
