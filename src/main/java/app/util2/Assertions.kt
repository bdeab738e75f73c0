/*
 * Throws IllegalArgumentException with the message's toString() when the condition is false.
 */
package app.util2

class Assertions {
    companion object {
        fun checkCondition(expression: Boolean, errorMessage: Any) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage.toString())
            }
        }
    }
}
