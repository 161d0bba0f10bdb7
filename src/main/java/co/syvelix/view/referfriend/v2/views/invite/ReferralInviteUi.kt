/*
 * Declares the views that the referral invite fragment reads and wires. The fragment obtains them
 * by delegating to an AnkoComponent implementation that builds them.
 */
package co.syvelix.view.referfriend.v2.views.invite

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.AnkoComponent

/**
 * As an AnkoComponent, the implementing class creates these views in createView, and they are
 * usable only after that call.
 */
interface ReferralInviteUi : AnkoComponent<ReferralInviteFragment> {
    val contactsRv: RecyclerView
    val searchBarCL: ConstraintLayout
    val searchET: TextInputEditText
    val searchBarTIL: TextInputLayout
    val sendInvitesBtn: MaterialButton
    val maximumTextLabelTv: TextView
    val toolbar: MaterialToolbar
}
