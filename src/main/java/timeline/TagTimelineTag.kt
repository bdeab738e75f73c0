/*
 * Timeline tag for a Tag at its time; toString prints only data.
 */
package timeline

import com.syvonex.player.core.presentation.model.Tag

data class TagTimelineTag(val data: Tag) : TimelineTag(data.time) {
    override fun toString(): String {
        return "TimelineTag(data=$data)"
    }
}
