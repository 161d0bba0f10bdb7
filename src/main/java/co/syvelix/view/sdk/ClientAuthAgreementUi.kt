/*
 * View contract for the agreement screen: the fragment sets name and icon, the built view supplies
 * both buttons.
 */
package co.syvelix.view.sdk

import android.graphics.drawable.Drawable
import android.widget.Button

import org.jetbrains.anko.AnkoComponent

interface ClientAuthAgreementUi : AnkoComponent<ClientAuthAgreementFragment> {
    var merchantIcon: Drawable
    var merchantName: String
    var acceptBtn: Button
    var cancelBtn: Button
}
