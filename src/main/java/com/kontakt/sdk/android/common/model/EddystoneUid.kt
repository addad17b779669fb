package com.kontakt.sdk.android.common.model

/**
 * An Eddystone-UID identifier: namespace and instance id in hex.
 */
data class EddystoneUid(val namespace: String?, val instanceId: String?) {
    companion object {
        @JvmStatic
        fun of(namespace: String?, instanceId: String?) = EddystoneUid(namespace, instanceId)
    }
}
