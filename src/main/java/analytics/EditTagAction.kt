/*
 * Names edit-tag actions; toString returns each action's string, such as "EditTagSaveClip".
 */
package analytics

enum class EditTagAction(private val value: String) {
    EDIT_TAG_DRAG_HANDLES("EditTagDragHandles"),
    EDIT_TAG_DRAG_TIMELINE("EditTagDragTimeline"),
    EDIT_TAG_SAVE_CLIP("EditTagSaveClip");

    override fun toString(): String {
        return value
    }
}
