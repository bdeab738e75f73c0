/*
 * Each get call opens a Realm from the configuration and wraps it in a new TeamRealmRepository.
 * The caller's tag is passed into both the log line and the repository, and the log line also
 * records the current thread.
 */
package realm

import android.util.Log
import app.core.BaseRealmProvider
import app.events3.TeamRealmRepository
import app.events3.TeamRepository
import io.realm.Realm
import io.realm.RealmConfiguration

class TeamRealmProvider constructor(realmConfiguration: RealmConfiguration, private val tag: String) :
    BaseRealmProvider<TeamRepository>(realmConfiguration) {

    override fun get(): TeamRealmRepository {

        Log.d(TAG, "Realm opened in:" + tag + "Class:" + this + ". Thread:" + Thread.currentThread().id)
        return TeamRealmRepository(Realm.getInstance(configuration), this.tag)
    }

    companion object {

        private val TAG = "Realm"
    }
}
