package co.syvelix.view.shop

import co.syvelix.R
import co.syvelix.ZipApp

/**
 * Reads the FAQ URL string resource anew on each access.
 */
val shopFaqUrl: String
    get() = ZipApp.context.getString(R.string.zip_single_user_card_faq_url_visa)
