package app.storage;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Encapsulates usage of Realm in its scope.
 * The realm is opened and then closed automatically upon the function ends.
 */
public abstract class RealmResultTask<T> {

    private final RealmConfiguration realmConfig;

    private final String realmName;


    protected abstract  T doInRealm(Realm realm);


    public RealmResultTask( String name)
    {
        this(name, null);
    }

    /**
     * With a null config, execute opens the default realm.
     */
    public RealmResultTask( String name, RealmConfiguration realmConfig )
    {
        this.realmConfig = realmConfig;

        this.realmName = name;
    }

    /**
     * The result is handed back after finally has closed the realm, so it must not need the open
     * realm.
     */
    public T execute() {

        Realm realm = null;
        try
        {
            if( this.realmConfig != null )
            {
                realm = Realm.getInstance(this.realmConfig);
            }
            else
            {
                realm = Realm.getDefaultInstance();
            }

            // Logged before doInRealm runs, so it appears even when doInRealm throws.
            Log.d("Realm", "Realm opened in:" + this.realmName + ". Thread:" + Thread.currentThread().getId());

            return  doInRealm( realm );


        }
        finally {
            if( realm != null && !realm.isClosed() ) {
                realm.close();

                Log.d("Realm", "Realm closed in:" + this.realmName + ". Thread:" + Thread.currentThread().getId());
            }

        }
    }
}
