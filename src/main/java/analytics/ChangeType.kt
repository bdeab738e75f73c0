/*
 * Labels a change as added or removed; toString returns the stored label.
 */
package analytics

enum class ChangeType(private val value : String) {
    ADDED("Added"),
    REMOVED("Removed");
    override fun toString(): String {
        return value
    }
}
