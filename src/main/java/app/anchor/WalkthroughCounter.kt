package app.anchor

/**
 * Keeps, per condition id, how many times a walkthrough event was counted.
 */
interface WalkthroughCounter {
    fun getCount(id: String): Int
    fun setCount(id: String, times: Int)
}
