/*
 * Manages two Realm files: the main one described by realmConfig and a separate static file built
 * by buildConfig, both at schema version 36 with the same migration runner. logoutUser copies
 * downloaded videos, clips, sessions, share ids and clip records from the default realm into the
 * static file, and logoutRealm copies the same kinds of objects from the static file into a given
 * realm. openRealm opens the static file and, if that fails, deletes and recreates it. Other
 * helpers clear the team repository and delete the static file.
 */
package app.realm

import android.content.Context
import android.util.Log
import app.database.migration.RealmMigrationRunner
import app.util.AppUtils
import app.util.ExceptionLogger
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.presentation.model.EventLabel
import inject.Provider2
import io.realm.Realm
import io.realm.RealmConfiguration
import app.model.ClipModel
import app.model.ClipRecord
import app.model.EventModel
import app.model.PersistedSession
import app.model.ShareEventIdModel
import app.events3.TeamRepository

object RealmDbHelper {
    /**
     * Because shouldCompact always answers true, Realm compacts this file each time it is first
     * opened in a process.
     */
    val realmConfig: RealmConfiguration = RealmConfiguration.Builder()
        .allowWritesOnUiThread(true)
        .name("acme.realm")
        .schemaVersion(36L)
        .migration(RealmMigrationRunner())
        .compactOnLaunch { totalBytes: Long, usedBytes: Long ->
            shouldCompact(
                totalBytes,
                usedBytes
            )
        } // compact here
        .build()

    /**
     * Returns a new configuration per call, but always for the same file name, so deleteRealm and
     * getInstance in openRealm act on one file.
     */
    private fun buildConfig(): RealmConfiguration {
        return RealmConfiguration.Builder()
            .allowWritesOnUiThread(true)
            .name("static_acme.realm")
            .schemaVersion(36L)
            .migration(RealmMigrationRunner()).build()
    }

    /**
     * Logs the sizes only; the decision never depends on them.
     */
    private fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
        Log.i(
            "RealmDbHelper",
            "Realm shouldCompact: totalBytes = $totalBytes, usedBytes = $usedBytes"
        )
        return true
    }

    /**
     * Any RuntimeException while opening, such as a schema mismatch, deletes the static file and
     * reopens it empty. Non-release builds then close it and throw, so the data is lost either
     * way; release builds report the error and return the empty realm. The caller owns the
     * returned realm and must close it, as both callers do with use.
     */
    private fun openRealm(): Realm {
        var realm: Realm
        try {
            realm = Realm.getInstance(buildConfig())
        } catch (e: RuntimeException) {
            Log.e("RealmDbHelper", "Different database versions (deleting Realm database):" + e.message)
            Realm.deleteRealm(buildConfig())
            realm = Realm.getInstance(buildConfig())
            val buildType =
                SyvonexApplicationCore.getInstance().buildType
            if (AppUtils.isNotReleaseBuild(buildType)) {
                realm.close()
                throw IllegalStateException("Realm need migration (deleting Realm database):" + e.message)
            }
            SyvonexApplicationCore.getInstance().commonFactory.exceptionLogger.logToCrashlytics(e)
        }
        return realm
    }

    /**
     * Must run inside a write transaction on realm, because every copy writes there.
     */
    private fun copyStaticRealmData(
        realmStatic: Realm,
        realm: Realm,
        it: Realm
    ) {
        val downloadedVideos = realmStatic.where(EventModel::class.java)
            .equalTo("label", EventLabel.DOWNLOADED_VIDEOS.value).findAll()
        for (video in downloadedVideos) {
            realm.copyToRealm(video)
        }
        // copyToRealmOrUpdate inserts or overwrites by primary key, so these model classes need
        // primary keys or Realm throws.
        realm.copyToRealmOrUpdate(realmStatic.where(ClipModel::class.java).findAll())
        realm.copyToRealmOrUpdate(
            realmStatic.where(
                PersistedSession::class.java
            ).findAll()
        )
        realm.copyToRealmOrUpdate(
            realmStatic.where(
                ShareEventIdModel::class.java
            ).findAll()
        )
        realm.copyToRealmOrUpdate(realmStatic.where(ClipRecord::class.java).findAll())
    }

    private fun copyRealmDataToStatic(
        realm: Realm,
        realmStatic: Realm,
        it: Realm
    ) {
        // Only downloaded videos whose downloadId is 0 are carried into the static file.
        val downloadedVideos = realm.where(EventModel::class.java)
            .equalTo("label", EventLabel.DOWNLOADED_VIDEOS.value)
            .equalTo("downloadId", 0L)
            .findAll()
        for (video in downloadedVideos) {
            realmStatic.copyToRealm(video)
        }

        realmStatic.copyToRealmOrUpdate(realm.where(ClipModel::class.java).findAll())
        realmStatic.copyToRealmOrUpdate(
            realm.where(
                PersistedSession::class.java
            ).findAll()
        )
        realmStatic.copyToRealmOrUpdate(
            realm.where(
                ShareEventIdModel::class.java
            ).findAll()
        )
        realmStatic.copyToRealmOrUpdate(realm.where(ClipRecord::class.java).findAll())
    }

    fun withTeamsRepo(teamsRepoProvider: Provider2<TeamRepository>, exceptionLogger: ExceptionLogger) {
        val repo = teamsRepoProvider.get()
        // The repository is closed in finally even when clearTeams throws; errors it reports go to
        // Crashlytics.
        try {
            repo.clearTeams { exceptionLogger.logToCrashlytics(it) }
        } finally {
            repo.close()
        }
    }

    fun deleteStaticRealm(){
                // Realm refuses to delete a file while instances of it are still open, so call
                // this only after the static realm is closed.
                Realm.deleteRealm(buildConfig())
    }

    fun logoutRealm(realm: Realm) {
        Log.d("Realm", "Logout realm opened in: RealmDbHelper. Thread:" + Thread.currentThread().id)
        try {
            // The static realm is closed by use after the transaction; the passed realm stays open
            // and belongs to the caller.
            openRealm().use { realmStatic ->
                realm.executeTransaction {
                    // executeTransaction commits the copies into realm, or cancels them all if
                    // copying throws.
                    copyStaticRealmData(realmStatic, realm, it)

                }
            }
        } finally {
            Log.d("Realm", "Logout realm closed in: RealmDbHelper. Thread:" + Thread.currentThread().id)
        }
    }

    fun logoutUser(context: Context) {
        try {
            // Nested use closes the default instance first, then the static one, even on failure.
            openRealm().use { realmStatic ->
                Realm.getDefaultInstance().use { realm ->
                    Log.d("Realm", "Logout realm opened in:" + context + ". Thread:" + Thread.currentThread().id)
                    // The write transaction is opened on realmStatic because all writes go there;
                    // the default realm is only read.
                    realmStatic.executeTransaction {
                        copyRealmDataToStatic(realm, realmStatic, it)
                    }
                }
            }
        } finally {
            // Runs whether or not opening or copying threw, so the log marks every exit.
            Log.d("Realm", "Logout realm closed in:" + context + ". Thread:" + Thread.currentThread().id)
            Log.d("Realm", "Logout realm closed in:" + context + ". Thread:" + Thread.currentThread().id)
        }
    }
}
