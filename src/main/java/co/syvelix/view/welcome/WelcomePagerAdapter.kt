/*
 * Supplies the three onboarding pages to a ViewPager. getItem takes the entry at the same position
 * from four parallel lists and builds a new WelcomePageFragment from it.
 */
package co.syvelix.view.welcome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import co.syvelix.R

class WelcomePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Builds a new fragment on every call, because the state adapter may destroy a page and ask
     * for it again later.
     */
    override fun getItem(position: Int): Fragment {
        return WelcomePageFragment.newInstance(
            imageResources[position],
            titleResources[position],
            messageResources[position],
            trackingLabelNames[position]
        )
    }

    /**
     * Matches the length of the four lists; a position outside 0 to 2 would make the list lookups
     * throw.
     */
    override fun getCount(): Int = 3

    companion object {
        val imageResources = listOf(
            R.drawable.welcome_page_hero_1,
            R.drawable.welcome_page_hero_2,
            R.drawable.welcome_page_hero_3
        )
        val titleResources = listOf(
            R.string.welcome_page_title_1,
            R.string.welcome_page_title_2,
            R.string.welcome_page_title_3
        )
        val messageResources = listOf(
            R.string.welcome_page_message_1,
            R.string.welcome_page_message_2,
            R.string.welcome_page_message_3
        )
        val trackingLabelNames = listOf(
            "reusable",
            "instore_&_online",
            "payment_flexibility"
        )
    }
}
