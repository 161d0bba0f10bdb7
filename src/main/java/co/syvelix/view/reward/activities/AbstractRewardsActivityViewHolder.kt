/*
 * Base holder type that lets the adapter hold both header and activity rows.
 */
package co.syvelix.view.reward.activities

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class AbstractRewardsActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
