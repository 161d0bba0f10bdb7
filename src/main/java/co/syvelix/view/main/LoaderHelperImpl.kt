/*
 * Shows and hides one loading fragment in MainActivity, driven by loading indicator messages. For
 * each message, subscribeLoaderEvents first updates the shared tag list in LoaderTagManager, then
 * handleLoaderVisibility adds or removes the fragment. A hide request is ignored while any tag
 * remains, so overlapping tagged operations keep the loader visible until the last one ends.
 */
package co.syvelix.view.main

import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.view.common.LottieLoadingIndicator

class LoaderHelperImpl: LoaderHelper<MainActivity> {

    /**
     * Tags live in one string like ",a,b," so that each tag is matched together with its
     * surrounding commas. An empty string means no tags, and because this is an object, every
     * instance shares the same state.
     */
    object LoaderTagManager {
        private var loaderTags: String = ""

        /** Commas separate the stored tags, so they are stripped from the tag itself. */
        private fun String.sanitize(): String {
            return this.replace(",", "")
        }
        /**
         * Duplicate tags are ignored. A leading comma is written only into an empty string, since
         * a non-empty one already ends in a comma: adding "a" then "b" gives ",a," then ",a,b,".
         */
        fun addTag(newTag: String) {
            if (containsTag(newTag)) return
            val shouldPrepend = loaderTags.isNotBlank()
            val tagSeparator = if (shouldPrepend) "" else ","
            loaderTags += "$tagSeparator${newTag.sanitize()},"
        }

        fun removeTag(tag: String) {
            if (!containsTag(tag)) return
            // Replacing ",tag," with a single comma keeps the neighbouring tags delimited, so
            // ",a,b," minus "a" gives ",b,". A lone "," left behind is reset to empty, so hasTag
            // turns false.
            loaderTags = loaderTags.replace(",${tag.sanitize()},", ",")
                .replace(",+".toRegex(), ",")
                .replace("^,$".toRegex(),"")
        }

        private fun containsTag(tag: String): Boolean = loaderTags.contains(",${tag.sanitize()},")
        fun hasTag(): Boolean = loaderTags.isNotBlank()
        fun clearAllTags() {
            this.loaderTags = ""
        }
    }

    override fun MainActivity.subscribeLoaderEvents() {
        // A clearAll message drops every tag, and that message's shouldShow alone then decides
        // visibility.
        lifecycleSubscribe(navModel.loadingIndicatorSubject) { loadingIndicatorMessage ->
            when {
                loadingIndicatorMessage.clearAll -> {
                    LoaderTagManager.clearAllTags()
                }
                else -> {
                    // If tag is not provided, we will unconditionally show the loader.
                    val shouldLoaderBeRegisteredWithTag =
                            loadingIndicatorMessage.tag != null
                    if (shouldLoaderBeRegisteredWithTag) {
                        if (loadingIndicatorMessage.shouldShow) {
                            LoaderTagManager.addTag(loadingIndicatorMessage.tag as String)
                        } else {
                            LoaderTagManager.removeTag(loadingIndicatorMessage.tag as String)
                        }
                    }
                }
            }
            handleLoaderVisibility(loadingIndicatorMessage)
        }
    }

    private fun MainActivity.handleLoaderVisibility(
        message: LoadingIndicatorMessage
    ) {
        if (message.shouldShow) {
            // Looking the loader up by its class name keeps at most one attached, and commitNow
            // applies the transaction at once so the next lookup already sees it.
            val loader = supportFragmentManager.findFragmentByTag(LottieLoadingIndicator::class.java.name)
            if (loader == null){
                val transaction =  this.supportFragmentManager.beginTransaction()
                val fragment = LottieLoadingIndicator.newInstance(message.length)
                transaction.add(android.R.id.content, fragment, LottieLoadingIndicator::class.java.name)
                transaction.commitNowAllowingStateLoss() //TODO: Should we consider save state?
            }
        } else {
            // Pending tags keep the loader on screen, even against an untagged hide request.
            if (LoaderTagManager.hasTag()) return
            val loader = supportFragmentManager.findFragmentByTag(LottieLoadingIndicator::class.java.name)
            loader?.also {
                val transaction = this.supportFragmentManager.beginTransaction()
                transaction.remove(it)
                transaction.commitNowAllowingStateLoss()
            }

        }
    }
}
