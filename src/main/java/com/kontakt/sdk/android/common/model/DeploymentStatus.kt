package com.kontakt.sdk.android.common.model

/**
 * Deployment status of device represents it's actual state in it's life cycle
 */
enum class DeploymentStatus {
    /**
     * Stages in a device's life cycle, from awaiting deployment to retired.
     */
    TO_BE_DEPLOYED, DEPLOYED, END_OF_LIFE
}
