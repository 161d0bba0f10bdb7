/*
 * Hosts the in-store screen as a child-navigation fragment. onCreateView builds an AnkoContext and
 * passes it to createView, which delegates to a NewInstoreContainerUIImpl that creates a full-size
 * FrameLayout and records it as childContainer. The parent class gets that container through the
 * property and a fresh NewInStoreOverviewFragment from baseFragmentFactory.
 */
package co.syvelix.view.instore.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment
import org.jetbrains.anko.AnkoContext

const val INSTORE_BASE_FRAGMENT_ID = "1"

class NewInstoreContainerFragment : ChildNavControllerFragment(), NewInstoreContainerUI {

    override val shouldProtectScreen = true
    private val uiImpl = NewInstoreContainerUIImpl()

    /**
     * Each call builds a new overview fragment instead of reusing one.
     */
    override fun baseFragmentFactory(): AbstractFragment =
        NewInStoreOverviewFragment()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    /**
     * Reads a lateinit field of uiImpl, so reading it before onCreateView has run throws.
     */
    override val childContainer: FrameLayout
        get() = uiImpl.childContainer

    override fun createView(ui: AnkoContext<NewInstoreContainerFragment>): View =
        uiImpl.createView(ui)
}
