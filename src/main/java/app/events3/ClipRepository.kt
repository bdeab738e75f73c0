/*
 * Declares storage operations for ClipRecord items: lookup by clip id or download id, listing,
 * updating, replacing, deleting and closing.
 */
package app.events3

import app.model.ClipRecord

interface ClipRepository {

    fun findClip(clipId: String): ClipRecord?

    fun delete(model: ClipRecord)

    fun update(updated: ClipRecord)

    fun close()

    fun findByDownloadId(downloadId: Long) : ClipRecord?

    fun findAll2(): List<ClipRecord>

    fun replace(updated: ClipRecord)
}
