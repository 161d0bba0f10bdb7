/*
 * Declares the views the too-many-PIN-attempts screen exposes once it is built, plus a mutable
 * Disposable slot. This lets the fragment delegate view creation to an implementation and still
 * reach the action button.
 */
package co.syvelix.view.login

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.AnkoComponent

interface TooManyPinAttemptsUI : AnkoComponent<TooManyPinAttemptsFragment> {
    val emptyStateViewContainer: ConstraintLayout
    val titleTV: TextView
    val contentTV: TextView
    val imageIV: ImageView
    val actionButton: MaterialButton
    var actionButtonDisposable: Disposable
}
