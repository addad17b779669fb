/*
 * Pairs each cloud region with its API base URL and API version.
 */
package com.kontakt.sdk.android.common.model

enum class TelemetryProcessorEnvironment(val apiUrl: String, val apiVersion: Int) {
    CLOUD_US("https://event.cloud.us.vendor.example/", apiVersion = 10),
    CLOUD_UK("https://event.cloud.uk.vendor.example/", apiVersion = 10)
}
