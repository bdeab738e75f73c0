/*
 * Builds an Accept-Language header value from the device's locale priority list, weighting each
 * locale by its position and making sure English is present.
 */
package app.network

import android.os.LocaleList
import java.util.Locale

object LocaleHeaderProvider {
    fun buildAcceptLanguage(): String {
        var foundEnglishLocale = false
        val sb = StringBuilder()
        val priorityList = LocaleList.getDefault()
        val englishLocale = Locale.ENGLISH.toString()
        for (i in 0 until priorityList.size()) {
            val localeStr = priorityList.get(i).toString()
            // Compares only the first two characters, the length of "en", so en_US and en_GB both
            // count as English.
            val sameAsEnglish = localeStr.substring(0, englishLocale.length).equals(englishLocale, ignoreCase = true)
            if (sameAsEnglish) {
                foundEnglishLocale = true
            }
            sb.append(localeStr)
            sb.append(";")
            // The weight drops by 0.1 per position and is floored at 0.1: index 0 gives 1.0, index
            // 2 gives 0.8, and index 10 gives 0.1.
            var q = 1.0f - (i * 0.1f)
            sb.append("q=")
            if (q < 0.1f) {
                q = 0.1f
            }
            sb.append(String.format(Locale.ENGLISH, "%.1f", q))
            if (i < priorityList.size() - 1) {
                sb.append(", ")
            }
        }

        // If English is not in the list we have to add it with lowest priority.
        if (!foundEnglishLocale) {
            // For the list [de_DE, fr_FR] the result is "de_DE;q=1.0, fr_FR;q=0.9, en;q=0.1".
            sb.append(", ")
            sb.append(englishLocale)
            sb.append(";")
                    .append("q=").append(0.1f)
        }

        return sb.toString()
    }
}
