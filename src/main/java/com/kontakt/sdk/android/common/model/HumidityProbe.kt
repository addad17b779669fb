/*
 * Holds one humidity probe's nullable alert and enable settings as a Parcelable, and compares two
 * probes with isMatching, which skips disabled alert levels.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Current settings of a humidity probe in a sensor device.
 */
@Parcelize
data class HumidityProbe(
    val alertMinLevel: Double?,
    val alertMaxLevel: Double?,
    val alertMinEnabled: Boolean?,
    val alertMaxEnabled: Boolean?,
    val sensorEnabled: Boolean?
) : Parcelable {

    /**
     * Returns if this probe setting matches another setting.
     * Alert levels are compared as integers and only when the matching alert is enabled.
     *
     * @param other The probe to match to.
     * @return True if probe settings matches.
     */
    fun isMatching(other: HumidityProbe?): Boolean {
        if (other == null) return false

        // A level counts only when this probe's alert is enabled. Levels are truncated to Int, so
        // 20.9 matches 20.1, and two null levels match.
        val minMatches = if (this.alertMinEnabled == true) {
            this.alertMinLevel?.toInt() == other.alertMinLevel?.toInt()
        } else {
            true
        }
        val maxMatches = if (this.alertMaxEnabled == true) {
            this.alertMaxLevel?.toInt() == other.alertMaxLevel?.toInt()
        } else {
            true
        }

        // The enable flags must be equal, so null against false fails, and so does disabled
        // against enabled.
        return minMatches &&
                maxMatches &&
                this.alertMinEnabled == other.alertMinEnabled &&
                this.alertMaxEnabled == other.alertMaxEnabled &&
                this.sensorEnabled == other.sensorEnabled
    }
}
