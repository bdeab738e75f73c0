/*
 * Distinguishes home and guest users, each carrying a string label.
 */
package analytics

enum class UserType(private val value: String) {
    HOME_TYPE("Home"),
    GUEST_TYPE("Guest")
}
