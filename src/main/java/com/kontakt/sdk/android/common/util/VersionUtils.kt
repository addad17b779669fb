/*
 * Reports whether the first version string is lower than the second. Each string may end in a "-"
 * suffix. Numeric dot-separated segments are compared left to right as integers, and the suffixes
 * decide only when every segment is equal.
 */
package com.kontakt.sdk.android.common.util

object VersionUtils {

    @JvmStatic
    fun firstVersionLowerThanThanSecond(versionOne: String, versionTwo: String): Boolean {
        val versionOneFullParts = versionOne.split("-".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
        val versionTwoFullParts = versionTwo.split("-".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()

        // Only the text before the first "-" is split into segments, so "2.1-beta" gives ["2",
        // "1"].
        val versionOneParts = versionOneFullParts[0].split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
        val versionTwoParts = versionTwoFullParts[0].split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()

        (0 until Math.max(versionOneParts.size, versionTwoParts.size)).forEach {
            // A missing segment counts as 0, so "1.2" equals "1.2.0". A non-numeric segment makes
            // parseInt throw NumberFormatException.
            val versionOnePart = if (it < versionOneParts.size) Integer.parseInt(versionOneParts[it]) else 0
            val versionTwoPart = if (it < versionTwoParts.size) Integer.parseInt(versionTwoParts[it]) else 0

            if (versionOnePart < versionTwoPart) {
                return true
            }

            if (versionOnePart > versionTwoPart) {
                return false
            }
        }

        // Numeric parts are equal: a version with a "-" suffix counts as lower than one without
        return if (versionOneFullParts.size == 1 && versionTwoFullParts.size == 1)
            false
        else if (versionOneFullParts.size < versionTwoFullParts.size)
            false
        else if (versionOneFullParts.size > versionTwoFullParts.size)
            // In the final branch both strings carry a suffix, and the suffixes are compared as
            // text, so "1.0-alpha" is lower than "1.0-beta".
            true
        else
            versionOneFullParts[1].compareTo(versionTwoFullParts[1]) < 0
    }

}
