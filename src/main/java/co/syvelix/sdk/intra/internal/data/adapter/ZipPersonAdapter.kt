/*
 * Converts an optional ZipPerson into the core Person. Date of birth, gender and billing address
 * go through their own adapters, and the plain fields such as names, phone, id, metadata and email
 * are copied directly.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.Person
import co.syvelix.sdk.data.model.checkout.ZipPerson

internal class ZipPersonAdapter private constructor(private val zipPerson: ZipPerson?): ZipModelAdapter<Person?> {

     /**
      * A null person yields null. Only billingAddress is sent as the address, while the
      * same-as-billing flag is passed through as is.
      */
     override fun adapt(): Person? = zipPerson?.let {
         // Each nested adapter gets the raw field, so what a null dob, gender or address becomes
         // depends on that adapter.
         Person(
             givenName = it.givenName,
             lastName = it.lastName,
             middleName = it.middleName,
             maidenName = it.maidenName,
             phone = it.phone,
             dob = ZipDOBAdapter.getInstance(it.dob).adapt(),
             gender = ZipGenderAdapter.getInstance(it.gender).adapt(),
             shippingAddressSameAsBilling = it.shippingAddressSameAsBilling,
             billingAddress = ZipAddressAdapter.getInstance(it.billingAddress).adapt(),
             id = it.id,
             metadata = it.metadata,
             email = it.email
         )
     }

    /**
     * Callers such as other adapters obtain instances through this companion's getInstance.
     */
    companion object : FactoryHolder<ZipPersonAdapter, ZipPerson?>(::ZipPersonAdapter)
}
