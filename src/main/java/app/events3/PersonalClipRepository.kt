/*
 * Declares storage for ClipModel items: single and bulk saves, removal by id or by type label and
 * status, filtered queries, and closing.
 */
package app.events3

import app.model.ClipModel

interface PersonalClipRepository {

    fun add(personalClipModel: ClipModel)

    fun remove(clipId: String)

    fun addAll(personalClipModels: List<ClipModel>)

    fun close()

    fun findByLabelsAndStatuses(labels: Array<String>, statuses: Array<String>): List<ClipModel>

    fun removeByLabel(label: String, statuses: Array<String>)

    fun findByClipId(clipId: String?): List<ClipModel>

}
