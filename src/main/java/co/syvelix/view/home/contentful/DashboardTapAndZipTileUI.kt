/*
 * Defines a tile view built with Anko inside a ViewGroup and updated from
 * DashboardTapAndZipTileViewData through ViewStateManager2. It exposes the card, logo, title,
 * subtitle and inner layout views.
 */
package co.syvelix.view.home.contentful

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.view.common.ViewStateManager2

import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoComponent

interface DashboardTapAndZipTileUI :
    AnkoComponent<ViewGroup>,
    ViewStateManager2<DashboardTapAndZipTileViewData> {
    val container: MaterialCardView
    val logoIV: ImageView
    val titleTV: TextView
    val subtitleTV: TextView
    val tileContainerCL: ConstraintLayout
}
