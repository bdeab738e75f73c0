/*
 * Holds a three-part version number and orders versions by major, then minor, then patch. Equality
 * and hashing use the same three fields, so versions that are equal also compare as zero.
 */
package api

class SemanticVersion(
    val major: Int,
    val minor: Int,
    private val patch: Int
) : Comparable<SemanticVersion> {

    /**
     * Subtraction gives the sign of the first part that differs. For example, 2.1.0 against 2.3.5
     * returns 1 - 3 = -2, meaning the first version is older.
     */
    override fun compareTo(other: SemanticVersion): Int {
        if (major != other.major) {
            return major - other.major
        }

        if (minor != other.minor) {
            return minor - other.minor
        }

        if (patch != other.patch) {
            return patch - other.patch
        }

        return 0
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemanticVersion) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        return patch == other.patch
    }

    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        return result
    }
}
