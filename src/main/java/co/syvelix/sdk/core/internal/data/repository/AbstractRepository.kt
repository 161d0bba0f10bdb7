/*
 * Base for the repository singletons: it gives each a logger and picks the API module for the flow
 * type in ZipSDKContext, so subclasses reach endpoints only through apiModule.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.common.internal.logging.ZipSDKLogger
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLoggerTag
import co.syvelix.sdk.core.internal.module.AbstractApiModule
import co.syvelix.sdk.core.internal.module.AddPaymentMethodApiModuleImpl
import co.syvelix.sdk.core.internal.module.CheckoutApiModuleImpl
import co.syvelix.sdk.core.internal.module.GenericApiModuleImpl

internal abstract class AbstractRepository {

    /**
     * Built on first use, so getInstance runs once per repository with the log level current at
     * that moment.
     */
    protected val logger by lazy {
        ZipSDKLogger.getInstance(
            logLevel = ZipSDKContext.logLevel,
            tag = zipSDKLoggerTag
        )
    }

    protected val apiModule: AbstractApiModule
        get() {
            // Evaluated on every access, so changing currentFlowType between calls sends later
            // requests through another module.
            return when (ZipSDKContext.currentFlowType) {
                FlowType.SUBSCRIPTION -> AddPaymentMethodApiModuleImpl
                FlowType.CHECKOUT -> CheckoutApiModuleImpl
                FlowType.GENERIC -> GenericApiModuleImpl
            }
        }
}
