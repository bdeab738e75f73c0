// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (login needs Facebook's servers):
// logging in grants the asked permissions to a locally made user id and access token, handed to the
// registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored here; the SDK registers with it to get results through
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen is shown and every asked permission is granted; the SDK waits for the user.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        final LoginResult result = new LoginResult(token, new HashSet<>(permissions), Collections.<String>emptySet());
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onSuccess(result);
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
