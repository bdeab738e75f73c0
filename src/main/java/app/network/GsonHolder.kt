/*
 * Holds two shared Gson instances with the same date format; only one of them also writes null
 * fields.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {
    private val gson: Gson = GsonBuilder().setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ").create()
    private val gsonNulls: Gson = GsonBuilder().setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ").serializeNulls().create()

    /**
     * allowNulls true selects the null-writing instance.
     */
    fun getGson(allowNulls: Boolean): Gson {
        return if (!allowNulls) {
            gson
        } else gsonNulls
    }
}
