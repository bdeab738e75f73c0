/*
 * Opens a Realm from the base configuration and wraps it in a PersonalClipRepository labelled with
 * this provider's name.
 */
package app.core;

import android.util.Log;

import app.events3.PersonalClipRealmRepository;
import app.events3.PersonalClipRepository;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmProvider extends BaseRealmProvider<PersonalClipRepository> {
    private final String realmName;

    public RealmProvider(RealmConfiguration configuration, String name) {
        super(configuration);
        this.realmName = name;
    }

    @Override
    public PersonalClipRepository get() {
        // The thread id is logged because each call opens a new Realm instance, and Realm
        // instances belong to the thread that opened them.
        Log.d("Realm", "Realm opened in:" + realmName + "Class:" + this + ". Thread:" + Thread.currentThread().getId());
        Realm realm = Realm.getInstance(getConfiguration());

        return new PersonalClipRealmRepository(realm, realmName);
    }
}
