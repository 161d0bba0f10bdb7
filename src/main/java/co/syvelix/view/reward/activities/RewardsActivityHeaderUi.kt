/*
 * Declares the views a reward activity header exposes: its header text and its container.
 */
package co.syvelix.view.reward.activities

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface RewardsActivityHeaderUi : AnkoComponent<ViewGroup> {

    val headerTv: TextView
    val container: ConstraintLayout
}
