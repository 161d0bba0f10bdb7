/*
 * Lets the rationale UI resume the invited-friends permission request later, holding the fragment
 * only weakly; cancel does nothing.
 */
package co.syvelix.view.referfriend.v2.views.home

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ReferralHomeFragmentShowInvitedFriendsPermissionRequest(target: ReferralHomeFragment) : PermissionRequest {
	private val weakTarget: WeakReference<ReferralHomeFragment> = WeakReference(target)
	override fun proceed() {
		// If the fragment has been collected, proceed silently does nothing.
		val target = weakTarget.get() ?: return
		target.requestPermissions(PERMISSION_SHOWINVITEDFRIENDS,
		        4
			)
	}
	override fun cancel() {
	}
}
