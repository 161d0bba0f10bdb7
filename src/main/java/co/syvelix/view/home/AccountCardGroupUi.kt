/*
 * Declares an Anko-built account card that exposes its account info button and accepts product UI
 * state updates.
 */
package co.syvelix.view.home

import android.view.ViewGroup
import co.syvelix.view.common.ProductUiState
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface AccountCardGroupUi : AnkoComponent<ViewGroup> {
    val accountInfoButton: MaterialButton
    fun updateProductUiState(productUiState: ProductUiState)
}
