/*
 * Maps a Boolean to an enum whose toString gives "true" or "false".
 */
package analytics

enum class Toggle(private val value: String) {
    TRUE("true"),
    FALSE("false");

    override fun toString(): String {
        return value
    }

    companion object {
        fun of(input: Boolean) = if (input) TRUE else FALSE
    }
}
