/*
 * Stores ClipModel objects in a Realm supplied by the caller, keyed by the "id" field. Writes run
 * synchronously in executeTransaction on the calling thread. Reads query the same Realm directly
 * and return its live results, so the Realm must stay open while those lists are used. Closing is
 * guarded by isClosed, so only the first close call logs and closes.
 */
package app.events3

import android.util.Log
import app.model.ClipModel
import io.realm.Realm
import io.realm.Sort

class PersonalClipRealmRepository @JvmOverloads constructor(
    private val realm: Realm,
    private val tag: String
) : PersonalClipRepository {

    private val primaryKey = "id"

    override fun add(personalClipModel: ClipModel) {
        // copyToRealmOrUpdate inserts the clip, or overwrites the stored clip that has the same
        // primary key.
        return realm.executeTransaction {
            it.copyToRealmOrUpdate(personalClipModel)
        }
    }

    override fun remove(clipId: String) {
        realm.executeTransaction {
            // An unknown id finds nothing, and the transaction then deletes nothing.
            it.where(ClipModel::class.java)
                .equalTo(primaryKey, clipId)
                .findFirst()?.deleteFromRealm()
        }
    }

    fun findById(id: String): ClipModel? {
       return realm.where(ClipModel::class.java)
            .equalTo(primaryKey, id)
           .findFirst()
    }

    override fun addAll(personalClipModels: List<ClipModel>) {
        realm.executeTransaction {
            it.insertOrUpdate(personalClipModels)
        }
    }

    override fun close() {
        if (!realm.isClosed) {
            Log.d(
                "Realm",
                "Realm closed in:$tag" + "Class:$this. Thread:${Thread.currentThread().id}"
            )
            realm.close()
        }
    }

    /**
     * A clip must match one label in type and one status; results are sorted newest first by
     * createdAt.
     */
    override fun findByLabelsAndStatuses(labels: Array<String>, statuses: Array<String>): List<ClipModel> {
        return realm.where(ClipModel::class.java)
            .`in`("type", labels)
            .`in`("status", statuses)
            .sort("createdAt", Sort.DESCENDING)
            .findAll()
    }

    override fun removeByLabel(label: String, statuses: Array<String>) {
        realm.executeTransaction {
            it.where(ClipModel::class.java)
                .equalTo("type", label)
                .`in`("status", statuses)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    override fun findByClipId(clipId: String?): List<ClipModel> {
        // Returns every clip whose id differs from clipId, newest first.
        return realm.where(ClipModel::class.java)
            .notEqualTo(primaryKey, clipId)
            .sort("createdAt", Sort.DESCENDING)
            .findAll()

    }
}
