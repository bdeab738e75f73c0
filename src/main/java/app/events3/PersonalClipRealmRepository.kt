package app.events3

import android.util.Log
import app.model.ClipModel
import io.realm.Realm
import io.realm.Sort

/**
 * close() closes the Realm passed in here, so any other code holding that same Realm loses it too.
 */
class PersonalClipRealmRepository @JvmOverloads constructor(
    private val realm: Realm,
    private val tag: String
) : PersonalClipRepository {

    private val primaryKey = "id"

    override fun add(personalClipModel: ClipModel) {
        return realm.g0 {
            it.R(personalClipModel)
        }
    }

    override fun remove(clipId: String) {
        realm.g0 {
            it.where(ClipModel::class.java)
                .n(primaryKey, clipId)
                .u()?.e1()
        }
    }

    /**
     * Not part of PersonalClipRepository, so it can only be reached through this class.
     */
    fun findById(id: String): ClipModel? {
       return realm.where(ClipModel::class.java)
            .n(primaryKey, id)
           .u()
    }

    override fun addAll(personalClipModels: List<ClipModel>) {
        realm.g0 {
            it.U(personalClipModels)
        }
    }

    /**
     * A Realm that is already closed is skipped, so repeated calls neither log nor close again.
     */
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
     * A clip must match one of the labels in its type field and one of the statuses. Results are
     * sorted newest first by createdAt.
     */
    override fun findByLabelsAndStatuses(labels: Array<String>, statuses: Array<String>): List<ClipModel> {
        return realm.where(ClipModel::class.java)
            .`in`("type", labels)
            .`in`("status", statuses)
            .sort("createdAt", Sort.DESCENDING)
            .t()
    }

    /**
     * The label is matched against the type field.
     */
    override fun removeByLabel(label: String, statuses: Array<String>) {
        realm.g0 {
            it.where(ClipModel::class.java)
                .n("type", label)
                .`in`("status", statuses)
                .t()
                .a()
        }
    }

    /**
     * Results are sorted newest first by createdAt.
     */
    override fun findByClipId(clipId: String?): List<ClipModel> {
        return realm.where(ClipModel::class.java)
            .F(primaryKey, clipId)
            .sort("createdAt", Sort.DESCENDING)
            .t()

    }
}
