/*
 * Feeds onboarding page models to a ViewPager, one page fragment per model, and refreshes the
 * pager whenever the list is replaced through submitData or the pages setter.
 */
package co.syvelix.view.shop.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class OnboardingCarouselAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var pages: List<OnboardingItemModel> = listOf()
        set(value) {
            field = value
            // The pager reads getCount again only after this notification, so a new list takes
            // effect here.
            notifyDataSetChanged()
        }

    fun submitData(pages: List<OnboardingItemModel>) {
        this.pages = pages
    }

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment {
        return OnboardingPageFragment.newInstance(pages[position])
    }
}
