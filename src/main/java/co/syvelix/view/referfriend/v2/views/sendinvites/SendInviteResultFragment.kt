/*
 * Holds a file-private string constant named as the referral landing page fragment tag.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

private const val REFERRAL_LANDING_PAGE_FRAGMENT_TAG = "2"
