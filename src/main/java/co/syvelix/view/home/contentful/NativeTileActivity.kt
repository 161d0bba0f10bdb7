/*
 * Hosts a NativeTile in a NativeTileFragment inside a secure activity that allows in-app messages.
 * The tile arrives as a Parcelable extra under NATIVE_TILE_BUNDLE_KEY, and the fragment is placed
 * in the activityRoot view.
 */
package co.syvelix.view.home.contentful

import android.os.Bundle

import co.syvelix.R
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.AbstractSecureActivity
import co.syvelix.view.base.RootUI
import co.syvelix.view.base.RootUIImpl

import org.jetbrains.anko.setContentView

class NativeTileActivity : AbstractSecureActivity(), RootUI<NativeTileActivity> by RootUIImpl() {
    override val canShowInAppMessages: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(this).setBackgroundColorAttr(android.R.attr.colorBackground)

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra fails the launch immediately instead of showing an empty screen.
            val tile = intent.extras?.getParcelable<NativeTile>(NATIVE_TILE_BUNDLE_KEY)
                    ?: throw IllegalArgumentException("Missing NativeTile argument")

            supportFragmentManager.beginTransaction()
                    .add(R.id.activityRoot, NativeTileFragment.newInstance(tile))
                    .commitNow()
        }
    }
}
