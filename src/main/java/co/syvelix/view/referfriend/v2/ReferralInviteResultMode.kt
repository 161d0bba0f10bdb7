/*
 * Declares the two result modes, ALL_CONTACTS and INVITES_ONLY, with no behaviour attached here.
 */
package co.syvelix.view.referfriend.v2

enum class ReferralInviteResultMode {
    ALL_CONTACTS,
    INVITES_ONLY
}
