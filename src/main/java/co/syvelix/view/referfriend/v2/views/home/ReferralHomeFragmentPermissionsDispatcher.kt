/*
 * Gates two contacts actions on the READ_CONTACTS permission through extension functions on
 * ReferralHomeFragment. Each check runs the action at once if granted. If a rationale should be
 * shown, it passes a request object to the fragment's rationale callback; otherwise it asks the
 * system using its own request code. The fragment must forward permission results to
 * onRequestPermissionsResult. That function matches the code and runs the action on grant. On
 * denial with no rationale left to show, it calls the never-ask-again callback.
 */
@file:JvmName("ReferralHomeFragmentPermissionsDispatcher")

package co.syvelix.view.referfriend.v2.views.home

import android.content.Context
import permissions.dispatcher.PermissionUtils

/**
 * Codes 3 and 4 are repeated as literals in the two request classes' proceed methods, so a change
 * here needs the same change there.
 */
private const val REQUEST_SHOWINVITECONTACTS = 3
private const val REQUEST_SHOWINVITEDFRIENDS = 4
@JvmField
internal val PERMISSION_SHOWINVITECONTACTS = arrayOf("android.permission.READ_CONTACTS")
@JvmField
internal val PERMISSION_SHOWINVITEDFRIENDS = arrayOf("android.permission.READ_CONTACTS")

fun ReferralHomeFragment.showInviteContactsWithPermissionCheck() {
    val context:Context = requireActivity()
	if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_SHOWINVITECONTACTS)) {
		showInviteContacts()
	} else {
	    if(PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWINVITECONTACTS)) {
            onContactsPermissionShowRationale(ReferralHomeFragmentShowInviteContactsPermissionRequest(this))
        } else {
			requestPermissions(PERMISSION_SHOWINVITECONTACTS, REQUEST_SHOWINVITECONTACTS)
		}

	}
}

fun ReferralHomeFragment.showInvitedFriendsWithPermissionCheck() {
    val context:Context = requireActivity()
	if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_SHOWINVITEDFRIENDS)) {
		showInvitedFriends()
	} else {
	    if(PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWINVITEDFRIENDS)) {
            onContactsPermissionShowRationale(ReferralHomeFragmentShowInvitedFriendsPermissionRequest(this))
        } else {
			requestPermissions(PERMISSION_SHOWINVITEDFRIENDS, REQUEST_SHOWINVITEDFRIENDS)
		}

	}
}

fun ReferralHomeFragment.onRequestPermissionsResult(requestCode: Int,
                                                     grantResults: IntArray)  {
	// Any other request code falls through with no action.
	when (requestCode) {
		REQUEST_SHOWINVITECONTACTS -> if (PermissionUtils.verifyPermissions(*grantResults)) {
			showInviteContacts()
		} else {
			// A denial for which no rationale would be shown is treated as never-ask-again.
			if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWINVITECONTACTS)) {
				onContactsPermissionNeverAskAgain()
			}
		}
		REQUEST_SHOWINVITEDFRIENDS -> if (PermissionUtils.verifyPermissions(*grantResults)) {
			showInvitedFriends()
		} else {
			if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWINVITEDFRIENDS)) {
				onContactsPermissionNeverAskAgain()
			}
		}
	}
}
