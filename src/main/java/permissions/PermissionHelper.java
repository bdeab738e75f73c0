/*
 * Implements PermissionHandler for one permission with a fixed request code. requestPermission
 * stores the callback and asks the host, and the host must pass its onRequestPermissionsResult
 * here. When the request code matches, the stored callback is told whether the permission was
 * granted or denied. Only one callback is held, so a second request made before the answer
 * replaces the first.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for one permission through the host with a fixed request code; the host passes its
 * onRequestPermissionsResult on to this helper.
 */
public class PermissionHelper implements PermissionHandler {
    private final Context context;
    private final ActivityListener host;
    private final String permission;
    private final int requestCode;
    private Callback pendingCallback;

    public PermissionHelper(Context context, ActivityListener host, String permission, int requestCode) {
        this.context = context;
        this.host = host;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public boolean isGranted() {
        // From API 33 the system refuses write-storage at once; the app's shared-storage writes don't need it there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean shouldShowRationale() {
        if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(permission);
        }
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, permission);
        }
        // A host that is neither a Fragment nor an Activity cannot be asked, so no rationale is
        // reported.
        return false;
    }

    @Override
    public void requestPermission(Callback callback) {
        pendingCallback = callback;
        host.requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return false;
        }
        Callback callback = pendingCallback;
        // The callback is cleared before it is called, so a repeated result for this code cannot
        // reach it twice.
        pendingCallback = null;
        if (callback != null) {
            // Only the first entry is read because a single permission is asked. An empty result
            // array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
        // The code matched, so the result is claimed even when no callback was waiting.
        return true;
    }
}
