/*
 * Lists two regional endpoints, each pairing a base URL with version 10.
 */
package com.kontakt.sdk.android.common.model

enum class TelemetryProcessorEnvironment(
    val apiUrl: String,
    val apiVersion: Int
) {
    CLOUD_US("https://telemetry.cloud.us.example", 10),
    CLOUD_UK("https://telemetry.cloud.uk.example", 10);
}
