package permissions;

/**
 * One runtime permission: check it, ask for it, and hand the answer to the callback.
 */
public interface PermissionHandler {
    boolean isGranted();

    /**
     * True when the user denied the permission before and a reason should be shown first.
     */
    boolean shouldShowRationale();

    void requestPermission(Callback callback);

    /**
     * Returns true when the result belongs to this handler's request code and was handled.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    interface Callback {
        void onGranted();

        void onDenied();
    }
}
