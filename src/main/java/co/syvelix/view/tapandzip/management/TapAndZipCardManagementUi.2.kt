package co.syvelix.view.tapandzip.management

/**
 * True only for READY_FOR_CHECKOUT and NONE; every other state counts as an outstanding issue.
 */
val TapAndZipNotificationState.hasCardWithNoOtherIssues: Boolean
    get() = this == TapAndZipNotificationState.READY_FOR_CHECKOUT || this == TapAndZipNotificationState.NONE
