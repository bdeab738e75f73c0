/*
 * Each get call opens a Realm from the stored configuration, logs the calling thread and wraps the
 * Realm in a new PlayerPersonalHighlightRealmRepository. Because every call opens a new instance,
 * each returned repository needs its own close.
 */
package realm

import android.util.Log
import app.core.BaseRealmProvider
import app.events3.HighlightRepository
import app.events3.PlayerPersonalHighlightRealmRepository
import io.realm.Realm
import io.realm.RealmConfiguration

class RealmRepositoryProvider constructor(
    realmConfiguration: RealmConfiguration
) : BaseRealmProvider<HighlightRepository>(realmConfiguration) {

    /**
     * The return type narrows the provider's HighlightRepository to the concrete class.
     */
    override fun get(): PlayerPersonalHighlightRealmRepository {
        Log.d(TAG, "Realm opened in:RealmPPPHRepositoryClass:" + this + ". Thread:" + Thread.currentThread().id)
        return PlayerPersonalHighlightRealmRepository(Realm.getInstance(configuration))
    }

    companion object {

        private val TAG = "Realm"
    }
}
