/*
 * Callbacks the tags presenter uses to redraw the list, report single changes and report page
 * sizes.
 */
package app.tags

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.Tag

interface TagsView : ErrorView {
    fun showTags(tags: List<Tag>, append: Boolean)
    fun showAddedTag(tag: Tag)
    fun showUpdatedTag(tag: Tag)
    fun showTagCount(size: Int)
}
