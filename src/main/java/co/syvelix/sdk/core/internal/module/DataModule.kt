/*
 * Builds the shared data module from a Moshi builder, not a finished Moshi instance. The builder
 * registers three lenient enum adapters and one application-wide adapter factory, then goes to
 * DataModuleFactory.create.
 */
package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.common.internal.module.DataModuleFactory
import co.syvelix.sdk.core.internal.data.adapter.ApplicationJsonAdapterFactory
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallengeType
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter

internal val dataModule = DataModuleFactory.create(
    Moshi
        .Builder().apply {
            // For each enum below, a JSON value that matches no constant becomes UNKNOWN instead
            // of failing the parse.
            add(
                Account.ProductType::class.java,
                EnumJsonAdapter
                    .create(Account.ProductType::class.java)
                    .withUnknownFallback(Account.ProductType.UNKNOWN),
            )
            add(
                Account.AccountStatus::class.java,
                EnumJsonAdapter
                    .create(Account.AccountStatus::class.java)
                    .withUnknownFallback(Account.AccountStatus.UNKNOWN),
            )
            add(
                ApiChallengeType::class.java,
                EnumJsonAdapter
                    .create(ApiChallengeType::class.java)
                    .withUnknownFallback(ApiChallengeType.UNKNOWN),
            )
            // Moshi checks adapters in the order they were added, so the three enum adapters above
            // win over this factory for those types.
            add(ApplicationJsonAdapterFactory.INSTANCE)
        },
)
