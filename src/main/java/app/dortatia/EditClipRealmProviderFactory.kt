package app.dortatia

import app.core.RealmProvider
import app.realm.RealmDbHelper

/**
 * Each call builds a new RealmProvider with the app's Realm config, tagged
 * "DortaTiaDialogFragment".
 */
object EditClipRealmProviderFactory : () -> RealmProvider {
    override fun invoke(): RealmProvider {
        return  RealmProvider(RealmDbHelper.realmConfig, "DortaTiaDialogFragment")
    }
}
