package app.storage;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Encapsulates usage of Realm in its scope.
 * The realm is opened and then closed automatically upon the function ends.
 */
public abstract class RealmTask {

    private final RealmConfiguration realmConfig;

    private final String realmName;


    protected abstract void doInRealm(Realm realm);


    /**
     * With a null config, run opens the default realm.
     */
    public RealmTask( String name)
    {
        this(name, null);
    }

    public RealmTask( String name, RealmConfiguration realmConfig )
    {
        this.realmConfig = realmConfig;

        this.realmName = name;
    }

    /**
     * The realm is closed in finally, so it is released even when doInRealm throws.
     */
    public void run() {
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

            doInRealm( realm );

            // This is logged only after doInRealm returns, so it is missing when doInRealm throws.
            Log.d("Realm", "Realm opened in:" + this.realmName + ". Thread:" + Thread.currentThread().getId());

        }
        finally
        {
            // The isClosed check lets doInRealm close the realm itself without a second close
            // here.
            if( realm != null && !realm.isClosed() )
            {
                realm.close();

                Log.d("Realm", "Realm closed in:" + this.realmName + ". Thread:" + Thread.currentThread().getId());
            }
        }

    }
}
