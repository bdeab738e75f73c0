// Stand-in for the Branch deep-link SDK's io.branch.indexing.BranchUniversalObject (the content a
// link points to). Links are made locally by Branch.makeLink; the share sheet is the system chooser.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private final Map<String, String> data = new LinkedHashMap<>();
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        data.put("$canonical_identifier", canonicalIdentifier);
        return this;
    }

    public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
        data.put("$canonical_url", canonicalUrl);
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        data.put("$og_title", title);
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        data.put("$og_description", description);
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        data.put("$og_image_url", imageUrl);
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        data.put(key, value);
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        data.putAll(metadata.getCustomMetadata());
        return this;
    }

    private String makeLink(LinkProperties linkProperties) {
        Map<String, String> linkData = new LinkedHashMap<>(linkProperties.getControlParams());
        linkData.putAll(data);
        return Branch.makeLink(linkData);
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        // The callback runs at once with a locally built link and no error; the library
        // asynchronously fetches a short link from Branch's servers.
        callback.onLinkCreate(makeLink(linkProperties), null);
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        String url = makeLink(linkProperties);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                .putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + " " + url);
        if (callback != null) {
            callback.onShareLinkDialogLaunched();
        }
        activity.startActivity(Intent.createChooser(send, style.getMessageTitle()));
        // Dismissal is reported right after the chooser starts, not when the user closes it as in
        // the library, and no share result is sent.
        if (callback != null) {
            callback.onShareLinkDialogDismissed();
        }
    }
}
