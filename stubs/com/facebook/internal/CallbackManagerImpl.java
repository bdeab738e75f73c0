// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl. The login and share
// stand-ins answer their callbacks directly, so no activity result is left for it to hand on.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public enum RequestCodeOffset {
        Login(0),
        Share(2);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            // The SDK's default callback request code offset is 0xface.
            return 0xface + offset;
        }
    }
}
