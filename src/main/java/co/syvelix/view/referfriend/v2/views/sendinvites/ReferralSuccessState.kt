/*
 * Enumerates the three outcomes a referral send-invites result screen can display.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

enum class ReferralSuccessState {
    SUCCESS,
    NOT_SENT,
    ERROR
}
