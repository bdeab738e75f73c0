// Stand-in for the Branch deep-link SDK's io.branch.referral.util.ShareSheetStyle (the texts of
// the share sheet).
package io.branch.referral.util;

import android.content.Context;

public class ShareSheetStyle {
    private final Context context;
    private final String messageTitle;
    private final String messageBody;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.context = context;
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
