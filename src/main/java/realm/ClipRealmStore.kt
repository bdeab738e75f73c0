/*
 * Implements ClipRepository on a single Realm instance, querying ClipRecord by its title and
 * timestamp fields and running each write in its own transaction. Realm instances are bound to the
 * thread that opened them, so every call must come from that thread and happen before close.
 */
package realm

import android.util.Log
import app.events3.ClipRepository
import app.model.ClipRecord
import io.realm.Realm

class ClipRealmStore(private val realm: Realm, private val tag: String) : ClipRepository {

    /**
     * The clip id is matched against the title field, and the result is null when no record
     * matches.
     */
    override fun findClip(clipId: String): ClipRecord? {
        return realm.where(ClipRecord::class.java)
            .equalTo("title", clipId)
            .findFirst()
    }

    /**
     * model must be a managed object from this Realm, since deleteFromRealm only works on managed
     * objects.
     */
    override fun delete(model: ClipRecord) {
        realm.executeTransaction({ deleteClipInTransaction(model, it) })
    }

    override fun update(updated: ClipRecord) {
        // Inserts the record, or overwrites the stored one with the same primary key; replace
        // below does the same.
        realm.executeTransaction({ saveClipInTransaction(updated, it) })
    }

    override fun close() {
        Log.d(TAG, "Realm closed in:$tag" + "Class:" + this + ". Thread:" + Thread.currentThread().id)

        // The check prevents a second close call from closing an already closed instance.
        if (realm.isClosed == false) {
            realm.close()
        }
    }

    override fun findByDownloadId(downloadId: Long): ClipRecord? {
        return realm.where(ClipRecord::class.java)
                .equalTo("timestamp", downloadId)
                .findFirst()
    }

    override fun findAll2(): List<ClipRecord> {
        // findAll returns live RealmResults, which are usable only while this Realm stays open.
        return realm.where(ClipRecord::class.java).findAll()
    }

    override fun replace(updated: ClipRecord) {
        realm.executeTransaction(Realm.Transaction { realm ->
            updateClipInTransaction(updated, realm)
        })
    }

    private fun saveClipInTransaction(updated: ClipRecord, realm: Realm) {
        realm.copyToRealmOrUpdate(updated)
    }

    private fun deleteClipInTransaction(model: ClipRecord, realm: Realm) {
        model.deleteFromRealm()
    }

    private fun updateClipInTransaction(updated: ClipRecord, realm: Realm) {
        realm.copyToRealmOrUpdate(updated)
    }

    companion object {
        private val TAG = "Realm"
    }
}
