package metrics;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.syvonex.player.core.presentation.model.Event;

import di.CommonFactory;
import permissions.ActivityListener;
import permissions.PermissionHandler;
import permissions.PermissionHelper;

/**
 * Tells the player whether its source can be read: a downloaded event plays from local files,
 * which needs the storage read permission. refresh() checks again and asks for the permission
 * while it is missing; isLoading() is true while that request is open.
 */
public class PlayerMetrics {
    private static final int REQUEST_READ_STORAGE = 312;

    private final CommonFactory factory;
    private Context context;
    private Event event;
    private PermissionHandler permissionHandler;
    private boolean ready;
    private boolean loading;

    public PlayerMetrics(CommonFactory factory) {
        this.factory = factory;
    }

    public void attachTo(View rootView) {
        context = rootView.getContext();
    }

    public void bind(ActivityListener host, Event event) {
        this.event = event;
        permissionHandler = new PermissionHelper(context, host, Manifest.permission.READ_EXTERNAL_STORAGE,
                REQUEST_READ_STORAGE);
        refresh();
    }

    public void refresh() {
        if (event == null || !event.isDownloaded() || permissionHandler.isGranted()) {
            ready = true;
            return;
        }
        ready = false;
        if (loading) {
            return;
        }
        loading = true;
        permissionHandler.requestPermission(new PermissionHandler.Callback() {
            @Override
            public void onGranted() {
                loading = false;
                ready = true;
            }

            @Override
            public void onDenied() {
                loading = false;
                ready = false;
                factory.getExceptionLogger().logDebug("PlayerMetrics", "Read permission denied for " + event.getUniqueId());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }
}
