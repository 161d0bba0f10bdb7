package co.syvelix.sdk.core.internal.ui.base

import co.syvelix.sdk.core.internal.data.model.FlowType

/**
 * The activity that hosts one SDK flow. While it lives, the flow is the SDK's current flow and a
 * modal counts as in progress.
 */
internal interface FlowActivity {
    val flowType: FlowType
}
