/*
 * Lets the rationale UI resume the invite-contacts permission request later, holding the fragment
 * only weakly; cancel does nothing.
 */
package co.syvelix.view.referfriend.v2.views.home

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ReferralHomeFragmentShowInviteContactsPermissionRequest(target: ReferralHomeFragment) : PermissionRequest {
	private val weakTarget: WeakReference<ReferralHomeFragment> = WeakReference(target)
	override fun proceed() {
		// If the fragment has been collected, proceed silently does nothing.
		val target = weakTarget.get() ?: return
		target.requestPermissions(PERMISSION_SHOWINVITECONTACTS,
		        3
			)
	}
	override fun cancel() {
	}
}
