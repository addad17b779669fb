/*
 * Holds one parcelable temperature probe configuration, with every field nullable, and compares it
 * with another one. isMatching returns false for a null other; otherwise all three enabled flags
 * must be equal, and an alert level is compared only when that alert is enabled on this side.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A device temperature probe configuration.
 *
 * @param alertMinLevel Temperature minimum alert level.
 * @param alertMaxLevel Temperature maximum alert level.
 * @param alertMinEnabled Determine if below minimum alert level is enabled.
 * @param alertMaxEnabled Determine if above maximum alert level is enabled.
 * @param sensorEnabled Determine if probe is enabled.
 */
@Parcelize
data class TemperatureProbe(
    val alertMinLevel: Double?,
    val alertMaxLevel: Double?,
    val alertMinEnabled: Boolean?,
    val alertMaxEnabled: Boolean?,
    val sensorEnabled: Boolean?,
) : Parcelable {

    /**
     * Determines if backing device temperature probe config is already matching an externally provided [other]
     * [TemperatureProbe]. Alert levels are compared as whole numbers and only when the respective alert is enabled.
     *
     * @param other [TemperatureProbe] that the backing device temperature probe is being compared to.
     * @return [Boolean] value indicating if the backing device temperature probe and [other] are matching.
     */
    fun isMatching(other: TemperatureProbe?) = other?.let { otherProbe ->
        val withinMinLevelIfEnabled =
            if (alertMinEnabled == true) alertMinLevel?.toInt() == otherProbe.alertMinLevel?.toInt() else true
        // Levels are compared after toInt, which truncates toward zero, so 30.9 and 30.2 match,
        // while a null level never matches 30.0.
        val withinMaxLevelIfEnabled =
            if (alertMaxEnabled == true) alertMaxLevel?.toInt() == otherProbe.alertMaxLevel?.toInt() else true
        // Plain equality on nullable Booleans means null and false are treated as different.
        val alertMinEnabledIsMatching = alertMinEnabled == otherProbe.alertMinEnabled
        val alertMaxEnabledIsMatching = alertMaxEnabled == otherProbe.alertMaxEnabled
        val sensorEnabledIsMatching = sensorEnabled == otherProbe.sensorEnabled

        // All five checks must hold; levels of a disabled alert may differ freely.
        withinMinLevelIfEnabled && withinMaxLevelIfEnabled &&
            alertMinEnabledIsMatching && alertMaxEnabledIsMatching && sensorEnabledIsMatching

    } ?: false
}
