/*
 * Adapts a merchant and one of its branches to the clustering library's ClusterItem. Position and
 * snippet come from the branch, and the title comes from the merchant name.
 */
package co.syvelix.view.map.cluster

import co.syvelix.data.model.service.Merchant
import co.syvelix.lib.googlemapsclustering.ClusterItem

class BranchClusterItem(val merchantBranch: Pair<Merchant, Merchant.Branch>) : ClusterItem {
    val branch: Merchant.Branch
        get() = merchantBranch.second
    val merchant: Merchant
        get() = merchantBranch.first

    override fun getSnippet(): String? {
        return branch.address.displayName
    }

    override fun getLongitude(): Double {
        return branch.latLng.longitude
    }

    override fun getLatitude(): Double {
        return branch.latLng.latitude
    }

    override fun getTitle(): String {
        return merchant.name
    }
}
