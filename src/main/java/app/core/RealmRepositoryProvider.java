package app.core;

import android.util.Log;

import app.events3.ClipRepository;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import realm.ClipRealmStore;

/**
 * Hands out a store of the downloaded clip records. Each call opens its own Realm on the calling
 * thread; closing the store closes it.
 */
public class RealmRepositoryProvider extends BaseRealmProvider<ClipRepository> {
    private final String realmName;

    public RealmRepositoryProvider(RealmConfiguration configuration, String name) {
        super(configuration);
        this.realmName = name;
    }

    @Override
    public ClipRepository get() {
        Log.d("Realm", "Realm opened in:" + realmName + "Class:" + this + ". Thread:" + Thread.currentThread().getId());
        return new ClipRealmStore(Realm.getInstance(getConfiguration()), realmName);
    }
}
