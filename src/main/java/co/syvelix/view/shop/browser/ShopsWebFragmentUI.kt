/*
 * Declares the view contract for a ShopsWebFragment screen on top of NavigationBarWebViewUI,
 * adding a deals bottom sheet with its views, commands to lock, expand, collapse, half-expand and
 * animate it, and a stream of its state changes.
 */
package co.syvelix.view.shop.browser

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.view.webview.custom.NavigationBarWebViewUI

import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.reactivex.Observable

/**
 * Private to this file, so outside code gets this ratio only by omitting the argument to
 * halfExpandBottomSheet.
 */
private const val DEFAULT_HALF_EXPANDED_RATIO = 0.5f

interface ShopsWebFragmentUI : NavigationBarWebViewUI<ShopsWebFragment> {

    fun triggerBottomSheetLock(shouldLock: Boolean)
    fun expandBottomSheet()
    fun collapseBottomSheet()
    fun updateBottomSheetBehavior(block : ((BottomSheetBehavior<*>)-> Unit))
    fun playBottomSheetAnimation()
    fun FrameLayout.stateChangeEvent() : Observable<ShopsWebFragmentUIImpl.BottomSheetState>
    val dealsFullScreenModalView : View
    val dealsBottomSheetListCl : ConstraintLayout
    val dealsRecyclerView :RecyclerView
    val bottomSheetDragIndicator : ImageView
    val dealsBottomSheetIcon : ImageView
    val dealsBottomSheetTitleTv : TextView
    val halfExpandedRatio : Float
    /**
     * Kotlin overrides inherit this default, so every implementation receives 0.5 when callers
     * pass no ratio.
     */
    fun halfExpandBottomSheet(newHalfExpandedRatio: Float = DEFAULT_HALF_EXPANDED_RATIO)
    fun resetHalfExpandedRatio()

}
