/*
 * Exposes the merchant dialog's done button from an Anko component built for
 * ShopsMerchantDialogFragment.
 */
package co.syvelix.view.shop.browser.prompt

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface ShopsMerchantDialogUI<T : DialogFragment> : AnkoComponent<ShopsMerchantDialogFragment> {
    val doneButton: MaterialButton
}
