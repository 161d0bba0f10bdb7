/*
 * Declares the layout contract for the fragment: an Anko component that also exposes the list and
 * toolbar views.
 */
package co.syvelix.view.referfriend.v2.views.invited

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import org.jetbrains.anko.AnkoComponent

interface InvitedFriendsUi : AnkoComponent<InvitedFriendsFragment> {
    val contactsRv: RecyclerView
    val toolbar : MaterialToolbar
}
