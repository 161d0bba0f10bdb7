/*
 * Narrows TapAndZipUi to TapAndZipBaseFragment as owner and adds no members.
 */
package co.syvelix.view.tapandzip

internal interface TapAndZipBaseFragmentUi : TapAndZipUi<TapAndZipBaseFragment> {
}
