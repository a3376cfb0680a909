/*
 * Holds a map point (latitude, longitude and a description) that Android can pass between
 * components through a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.dravozo.aike.entity

import android.os.Parcel
import android.os.Parcelable

data class DisplayMapBean(
        var latitude: Double,
        var longitude: Double,
        var desc: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DisplayMapBean> {
        override fun createFromParcel(parcel: Parcel): DisplayMapBean {
            return DisplayMapBean(parcel)
        }

        override fun newArray(size: Int): Array<DisplayMapBean?> {
            return arrayOfNulls(size)
        }
    }


}
