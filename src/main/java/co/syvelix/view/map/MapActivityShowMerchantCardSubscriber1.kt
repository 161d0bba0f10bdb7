/*
 * Fills the map's merchant card from a merchant and one of its branches, then wires its buttons.
 * Text, the category icon and the Picasso store image are set directly, and the image falls back
 * to a placeholder. Website and directions clicks are tracked and subscribed until ON_DESTROY.
 */
package co.syvelix.view.map

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.data.model.service.Merchant
import co.syvelix.util.error
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.optimizedConfig
import co.syvelix.view.map.cluster.SvgIconGenerator
import com.squareup.picasso.Picasso

internal class MapActivityShowMerchantCardSubscriber1(private val activity: MapActivity) : (Pair<Merchant, Merchant.Branch>) -> Unit {

            override fun invoke(pair: Pair<Merchant, Merchant.Branch>) {
                val (merchant, branch) = pair
                with(activity) {

                    merchantTitleTV.text = merchant.name
                    distanceTV.text = branch.distance?.let {
                        // Distances under 1000 stay in metres and larger ones become kilometres
                        // with two decimals, so 850 gives "850m ・ " and 1234 gives "1.23km ・ ". A
                        // null distance leaves the text empty.
                        if (it < 1000) "${it}m \u30fb " else "${String.format("%.2f", it / 1000.0)}km \u30fb "
                    } ?: ""

                    locationTV.text = branch.address.getFormattedDisplayName()
                    // A merchant with no top category is shown and matched as Other.
                    val topCategory = merchant.topCategory ?: "Other"
                    categoryTV.text = topCategory
                    // Finds the icon by category name, and a null list or no match passes null to
                    // the icon generator.
                    val icon: CategoryIcon? = categoryIcons?.firstOrNull { icon ->
                        icon.name == topCategory
                    }
                    // Only the start drawable changes, because top, end and bottom are read back
                    // from the view and kept.
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            categoryTV,
                            SvgIconGenerator.getIconDrawable(
                                    categoryTV.context,
                                    icon,
                                    ContextCompat.getColor(categoryTV.context, R.color.zipYellow)
                            ),
                            categoryTV.compoundDrawablesRelative[1],
                            categoryTV.compoundDrawablesRelative[2],
                            categoryTV.compoundDrawablesRelative[3]
                    )
                    try {
                        // An empty URL is turned into null, since Picasso rejects an empty path
                        // and shows the placeholder for null.
                        Picasso.get()
                                .load(merchant.backgroundImageUrl.takeIf { it.isNullOrEmpty().not() })
                                .placeholder(R.drawable.ic_map_store_placeholder)
                                .error(R.drawable.ic_map_store_placeholder)
                                .optimizedConfig()
                                .into(storeIV)
                    } catch (e: Exception) {
                        // A failed load is logged and the rest of the card is still filled.
                        error(e)
                    }

                    // the website button is only shown for http(s) urls
                    (merchant.merchantUrl?.startsWith("http") ?: false).let { hasWebsite ->

                        listOf(websiteButton, buttonSpace).forEach { it.isVisible = hasWebsite }

                        // Clicks are tracked with the merchant id as label and the branch id as
                        // value.
                        if (hasWebsite) {
                            lifecycleSubscribe(
                                    websiteButton.trackedClicks(
                                            action = "click_website_button",
                                            label = merchant.id.toString(),
                                            value = branch.branchId
                                    ),
                                    Lifecycle.Event.ON_DESTROY,
                                    onNext = {
                                        openUriInBrowser(merchant.merchantUrl)
                                    }
                            )
                        }

                    }

                    // The directions link is the string resource filled with the branch's
                    // "latitude,longitude".
                    lifecycleSubscribe(
                            directionsButton.trackedClicks(
                                    action = "click_direction_button",
                                    label = merchant.id.toString(),
                                    value = branch.branchId
                            ),
                            Lifecycle.Event.ON_DESTROY,
                            onNext = {
                                openUriInBrowser(resources.getString(R.string.google_map_direction_universal_link, "${branch.latLng.latitude},${branch.latLng.longitude}"))
                            }
                    )
                }
            }

        }
