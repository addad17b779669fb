/*
 * Public Parcelable holding a people count, detection age and x and y lists, with hand-written
 * serialization. writeToParcel writes the two ints and then both lists as int arrays. CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcel
import android.os.Parcelable

data class PeopleDetectionFrame(
    val peopleCount: Int,
    val secondsSinceDetection: Int,
    val xs: List<Int>,
    val ys: List<Int>,
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly, or every later value shifts; the !! throws
     * if an array comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.createIntArray()!!.toList(),
        parcel.createIntArray()!!.toList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(peopleCount)
        parcel.writeInt(secondsSinceDetection)
        parcel.writeIntArray(xs.toIntArray())
        parcel.writeIntArray(ys.toIntArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PeopleDetectionFrame> {
        override fun createFromParcel(parcel: Parcel): PeopleDetectionFrame {
            return PeopleDetectionFrame(parcel)
        }

        override fun newArray(size: Int): Array<PeopleDetectionFrame?> {
            return arrayOfNulls(size)
        }
    }
}
