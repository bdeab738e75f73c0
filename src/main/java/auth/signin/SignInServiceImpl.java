/*
 * Serves sign-out and revoke-access requests over Binder, and rejects any caller whose UID
 * PlayServicesChecker does not accept as Google Play services. Sign-out clears the
 * SignInClientCache for the stored context. Revoke builds a sign-in client from saved sign-in
 * state and then calls t or u on it.
 */
package auth.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import playservices.PlayServicesChecker;

/**
 * An implementation for the Sign In Service.
 */
public final class SignInServiceImpl extends SignInServiceBase {
    private final Context context;
    public SignInServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void signOut() {
        enforceGooglePlayCaller();
        SignInClientCache.get(context).clear();
    }

    @Override
    public final void revokeAccess() {
        enforceGooglePlayCaller();
        SignInAccountStore signInStorage = SignInAccountStore.getInstance(context);
        GoogleSignInAccount lastSignedInAccount = signInStorage.getSavedAccount();
        // Without a saved account the client is built with GoogleSignInOptions.C. Saved options
        // are used only when an account is stored.
        GoogleSignInOptions lastSignedInOptions = GoogleSignInOptions.C;
        if (lastSignedInAccount != null) {
            lastSignedInOptions = signInStorage.getSavedOptions();
        }
        com.google.android.gms.auth.api.signin.b_2 signInClient =
                com.google.android.gms.auth.api.signin.a_2.a(context, lastSignedInOptions);
        // The same saved-account check that chose the options also chooses which client call runs.
        if (lastSignedInAccount != null) {
            signInClient.t();
        } else {
            signInClient.u();
        }
    }

    /**
     * Must run first in each public method, because Binder.getCallingUid names the remote caller
     * only while a Binder call is being handled. A rejected call throws SecurityException carrying
     * the caller's UID.
     */
    private final void enforceGooglePlayCaller() {
        if (!PlayServicesChecker.isGooglePlayServices(context, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();
            throw new SecurityException(new StringBuilder(52).append("Calling UID ").append(callingUid)
                    .append(" is not Google Play services.").toString());
        }
    }
}
