/*
 * Pairs a connected system's id with its name. It can be read by Gson, passed between Android
 * components as a Parcelable, and sorted by name. Equality and hash use both name and id. Ordering
 * uses the name alone, ignoring case, so two items with the same name and different ids compare as
 * 0 yet are not equal.
 */
package com.syvonex.player.core.api.model.events

import android.os.Parcel
import android.os.Parcelable

import java.util.Comparator

import kotlin.jvm.JvmField

import com.google.gson.annotations.SerializedName

class ConnectedSystemData : Parcelable, Comparable<ConnectedSystemData> {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("id")
    var id: String? = null

    constructor()

    /**
     * Stores a numeric id as its decimal string, so (7, "x") equals ("7", "x").
     */
    constructor(id: Int, name: String) {
        this.id = id.toString()
        this.name = name
    }

    constructor(id: String, name: String) {
        this.id = id
        this.name = name
    }

    constructor(name: String) {
        this.name = name
    }

    /**
     * Reads name, then id. This must match the write order in writeToParcel, or the two fields
     * swap.
     */
    protected constructor(`in`: Parcel) {
        name = `in`.readString()
        id = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal. Name and id are
     * compared with null-safe ==.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null || ConnectedSystemData::class.java != obj.javaClass) {
            return false
        }

        val model = obj as ConnectedSystemData?

        return !(name != model!!.name || id != model.id)
    }

    /**
     * Uses the same two fields as equals: 31 * hash(name) + hash(id), with 0 for null.
     */
    override fun hashCode(): Int {
        var result = if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (id != null) id!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "ConnectedSystemData{" +
                "id = " + id +
                ",name = '" + name + '\''.toString() +
                '}'.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(id)
    }

    override operator fun compareTo(other: ConnectedSystemData): Int {
        return Comparators.NAME.compare(this, other)
    }

    object Comparators {

        /**
         * The !! operators throw NullPointerException if either name is null, for example after
         * the id-less no-arg constructor.
         */
        var NAME: Comparator<ConnectedSystemData> = Comparator { o1, o2 -> o1.name!!.compareTo(o2.name!!, ignoreCase = true) }

    }

    companion object {

        @JvmField

        val CREATOR: Parcelable.Creator<ConnectedSystemData> = object : Parcelable.Creator<ConnectedSystemData> {
            override fun createFromParcel(source: Parcel): ConnectedSystemData {
                return ConnectedSystemData(source)
            }

            override fun newArray(size: Int): Array<ConnectedSystemData?> {
                return arrayOfNulls(size)
            }
        }


    }
}
