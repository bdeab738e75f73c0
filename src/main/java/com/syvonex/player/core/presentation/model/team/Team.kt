/*
 * Holds a team's id, name, logo and tenant, and carries it between Android components through a
 * Parcel. writeToParcel and CREATOR must use the same field order. Logo lookups walk the four
 * image slots (small, medium, big, large). getLogo picks the first image large enough and
 * otherwise falls back to the biggest url. createTeamLogo(path) writes only to the small slot,
 * creating the Logo if there is none. Equality compares all fields, hashing uses only id, and
 * ordering uses the case-insensitive name.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.util.Comparator

data class Team(val id: String? = null,
                var name: String? = null,
                var logo: Logo? = null,
                var tenant: String? = null,
                val newTeamCreation: Boolean = false) : Parcelable, Comparable<Team>, Cloneable {

    constructor() : this(newTeamCreation = false)

    constructor(id: String? = null,
                name: String? = null,
                logo: Logo? = null,
                tenant: String? = null) : this(id, name, logo, tenant, false)

    object Comparators {
        // Throws a NullPointerException when either team's name is null, so sorting with it, or
        // through compareTo, needs every team to have a name.
        var NAME: Comparator<Team> = Comparator { team, other -> team.name!!.compareTo(other.name!!, ignoreCase = true) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Team> = object : Parcelable.Creator<Team> {
            // Reads in exactly the order writeToParcel writes: id, name, a 0/1 marker followed by
            // the Logo's own data when 1, tenant, then the flag as an int. Changing one side alone
            // would misalign every later field.
            override fun createFromParcel(parcel: Parcel): Team = Team(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Logo.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readInt() != 0)

            override fun newArray(size: Int): Array<Team?> = arrayOfNulls(size)
        }

        /**
         * The only way shown here to get newTeamCreation = true, because the no-argument and
         * four-argument constructors both pass false.
         */
        fun createNewTeam(): Team = Team(newTeamCreation = true)

        private const val TAG = "Team"
    }

    /**
     * Returns the resource if it has a url and is large enough; a positive width decides alone,
     * otherwise a positive height is checked.
     */
    private fun check(widthLogo: Int, heightLogo: Int, check: ImgRes?): ImgRes? {
        if (check?.url != null) {
            if (check.width != null && check.width!! > 0) {
                return if (check.width!! >= widthLogo) check else null
            }
            if (check.height != null && check.height!! > 0 && check.height!! >= heightLogo) {
                return check
            }
        }
        return null
    }

    fun createTeamLogo(path: String) {
        logo?.run {
            (small ?: ImgRes()).also {
                it.url = path
                logo!!.small = it
            }
        } ?: run {
            logo = Logo(small = ImgRes(url = path))
        }
    }

    fun getLogo(widthLogo: Int, heightLogo: Int): String? {
        // Tries the slots from small to large and returns the first that passes check. For
        // example, widthLogo 100 with small width 80 and medium width 200 yields medium's url. If
        // none pass, biggestLogo is returned, which is null when no slot has a url.
        logo?.run {
            (check(widthLogo, heightLogo, small) ?:
            check(widthLogo, heightLogo, medium) ?:
            check(widthLogo, heightLogo, big) ?:
            (check(widthLogo, heightLogo, large) ))?.let {
                return it.url
            } ?: let {
                return this@Team.biggestLogo
            }
        }
        return null
    }

    val smallestLogo: String?
        get() {
            logo?.run {
                return small?.url ?: medium?.url ?: big?.url ?: large?.url
            }
            return null
        }

    val biggestLogo: String?
        get() {
            logo?.run {
                return large?.url ?: big?.url ?: medium?.url ?: small?.url
            }
            return null
        }

    val createTeamLogo: String?
        get() {
            logo?.run {
                if (small?.url != null)
                    return small?.url
                else if (medium?.url != null) {
                    // The small slot is the one createTeamLogo(path) fills, so each fallback to
                    // medium, large or big, in that order, logs an error.
                    Log.e(TAG, "Wrong usage of Team.class. Don't use field [medium] ")
                    return medium?.url
                } else if (large?.url != null) {
                    Log.e(TAG, "Wrong usage of Team.class. Don't use field [large] ")
                    return large?.url
                } else if (big?.url != null) {
                    Log.e(TAG, "Wrong usage of Team.class. Don't use field [big] ")
                    return big?.url
                }
            }
            return null
        }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        other?.run {
            // Inside run, javaClass is that of other, so only an object whose class is exactly
            // Team can compare equal.
            if (Team::class.java == javaClass) {
                other as Team
                if (id != other.id) {
                    return false
                }
                if (name != other.name) {
                    return false
                }
                return when {
                    logo != other.logo -> false
                    tenant != other.tenant -> false
                    newTeamCreation != other.newTeamCreation -> false
                    else -> true
                }
            }
        }
        return false
    }

    /**
     * Uses only id, which stays consistent with equals because equal teams share an id. Every team
     * with a null id hashes to 0.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    override fun toString() = "Team(id=$id, name=$name, logo=$logo, tenant=$tenant, newTeamCreation=$newTeamCreation)"


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // The 1/0 marker tells createFromParcel whether Logo data follows.
        logo?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        dest.writeString(tenant)
        dest.writeInt(if (newTeamCreation) 1 else 0)
    }

    /**
     * The clone shares the same Logo object, so changing its slots affects both teams.
     */
    public override fun clone(): Team = Team(id, name, logo, tenant, newTeamCreation)

    override fun compareTo(other: Team): Int {
        return Comparators.NAME.compare(this, other)
    }
}
