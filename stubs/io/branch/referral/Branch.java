// Stand-in for the Branch deep-link SDK's io.branch.referral.Branch (its sessions and short links
// need Branch's servers). A session hands back the link data the intent carries: every query
// parameter of the link's Uri (JSON values parsed), with no link just the "no link" flags.
// Short links are made locally on the configured link host and carry their data as query parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

public class Branch {
    private static Branch instance;
    private static String linkHost = "app.link";
    private final String branchKey;
    private int retryCount;
    private int retryInterval;

    private Branch(String branchKey) {
        this.branchKey = branchKey;
    }

    public static void enableCookieBasedMatching(String cookieMatchDomain) {
        linkHost = cookieMatchDomain;
    }

    public static synchronized Branch getAutoInstance(Context context, String branchKey) {
        if (instance == null) {
            instance = new Branch(branchKey);
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        return initSession(callback, activity.getIntent() != null ? activity.getIntent().getData() : null, activity);
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null);
            params.put("+is_first_session", false);
            if (data != null && data.isHierarchical()) {
                params.put("+match_guaranteed", true);
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, parseValue(data.getQueryParameter(name)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Like the SDK, the callback comes later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(params, null);
            }
        });
        return true;
    }

    private static Object parseValue(String value) {
        if (value != null && (value.startsWith("[") || value.startsWith("{"))) {
            try {
                return new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                return value;
            }
        }
        return value;
    }

    /** Builds a link on the link host that carries the given data as query parameters. */
    public static String makeLink(Map<String, String> data) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(linkHost).path("/");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}
