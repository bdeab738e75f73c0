package ads;

import com.syvonex.player.core.api.model.application.AppInfoEntity;

/**
 * Told about the app info (club logo) and about the ads of an ad unit. Only the app info is required;
 * the other callbacks do nothing unless overridden.
 */
public interface AdListener {
    void onAppInfoLoaded(AppInfoEntity appInfo);

    default void onAdLoaded() {
    }

    default void onAdError(String errorMessage) {
    }

    default void clearLogo() {
    }
}
