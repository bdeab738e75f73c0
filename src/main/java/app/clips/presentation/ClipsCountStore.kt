package app.clips.presentation

/**
 * Where the clips screen keeps the last known number of clips.
 */
interface ClipsCountStore {
    fun saveClipsCount(value: Int)
}
