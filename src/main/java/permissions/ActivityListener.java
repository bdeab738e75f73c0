package permissions;

/**
 * Whatever can ask the user for permissions (a fragment or an activity); the result comes back
 * through its onRequestPermissionsResult.
 */
public interface ActivityListener {
    void requestPermissions(String[] permissions, int requestCode);
}
