/*
 * Describes one contact row's views and the restyling calls the adapter makes on them, so a view
 * holder can expose both by delegation. The set* methods switch the row between invite states. The
 * adapter calls setDefault before the others on every bind, so each state call starts from a clean
 * row.
 */
package co.syvelix.view.referfriend.v2.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface ContactItemUi : AnkoComponent<ViewGroup> {
    val contentContainer: ConstraintLayout
    val labelTv: TextView
    val subLabelTv: TextView
    val inviteNotSentBtn: MaterialButton
    val inviteAgainBtn: MaterialButton
    val invitedLabelTv: TextView
    val container: ConstraintLayout

    fun setDefault()
    fun setInviteNotSent()
    fun setInvited()
    fun setInvitedNotSentContacts()

    fun setDisabled()

    fun setSelected(
            isSelected: Boolean,
            @ColorRes selectionColorRes: Int = R.color.zipActiveBlue
    )

    fun setContactName(name: String)
}
