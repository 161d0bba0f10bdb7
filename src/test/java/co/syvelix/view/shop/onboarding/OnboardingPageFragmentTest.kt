package co.syvelix.view.shop.onboarding

import co.syvelix.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The onboarding carousel's pages, as the fragment manager recreates them after rotation or process death. */
@RunWith(AppTestRunner::class)
class OnboardingPageFragmentTest {

    @Test
    fun aRecreatedPageKeepsItsSubtitle() {
        val model = OnboardingCarouselFragment.getTapAndZipOnboarding().first()
        val page = OnboardingPageFragment.newInstance(model)

        // What the fragment manager does: the no-argument constructor, then the page's saved arguments.
        val recreated = OnboardingPageFragment().apply { arguments = page.arguments }

        assertEquals(model.subtitle, recreated.subtitleText)
    }
}
