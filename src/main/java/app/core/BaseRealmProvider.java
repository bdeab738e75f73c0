package app.core;

import inject.Provider2;

import io.realm.RealmConfiguration;

/**
 * Base of the Realm-backed providers: keeps the configuration each get() opens its own Realm with.
 */
public abstract class BaseRealmProvider<T> implements Provider2<T> {

    private final RealmConfiguration configuration;

    protected BaseRealmProvider(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    protected RealmConfiguration getConfiguration() {
        return configuration;
    }
}
