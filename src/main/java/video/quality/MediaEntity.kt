/*
 * Holds a nested Source type; getSource() always returns null.
 */
package video.quality

class MediaEntity {

    fun getSource(): Source? {
        return null
    }

    class Source
}
