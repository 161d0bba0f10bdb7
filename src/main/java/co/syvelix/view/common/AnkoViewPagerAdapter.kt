/*
 * Pager adapter that leaves page building to subclasses and hands every getView call the same Anko
 * context, created once for the pager.
 */
package co.syvelix.view.common

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import org.jetbrains.anko.AnkoContext

abstract class AnkoViewPagerAdapter(viewPager: ViewPager) : PagerAdapter() {

    private val ankoContext = AnkoContext.createDelegate(viewPager)
    abstract fun getView(ankoContext: AnkoContext<ViewPager>, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return getView(ankoContext, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Casts the key back to a view because instantiateItem returns the page view itself as its
        // key.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, any: Any) = view === any
}
