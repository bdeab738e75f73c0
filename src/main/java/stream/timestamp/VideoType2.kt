/*
 * Lists two video types whose toString gives the lowercase text, so VOD prints "vod".
 */
package stream.timestamp

enum class VideoType2(private val value: String) {
    LIVE("live"),
    VOD("vod");

    override fun toString(): String = value

    companion object
}
