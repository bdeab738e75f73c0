/*
 * Declares the app-wide services that screens and helpers draw on: download and analytics clients,
 * storage and preference access, toasts, error processing and logging, threading schedulers, and
 * the API plumbing of tokens, timeouts, labels and service creation. It holds no logic of its own.
 * Each getter returns a component from its implementation, and callers such as PlayerMetrics pull
 * only what they use, for example the exception logger.
 */
package di;

import android.app.DownloadManager;

import api.ServiceFactory;
import api.TokenStore;

import app.api.ApiHelper;
import app.api.ContentOffsetStore;
import app.api.LabelPrefs;
import app.api.TimeoutHelper;
import app.error2.SchedulersFactory;
import app.events.ConnectivityChecker;
import app.storage.StringProvider;
import app.storage.ToastFacade;
import app.util.ExceptionLogger;
import app.util.Preferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import errorhandling.ExceptionProcessor;

/**
 * The app's shared components, built once by {@link app.core.AppComponents} and reached through
 * the application's getCommonFactory().
 */
public interface CommonFactory {
    DownloadManager getDownloadManager();

    MixpanelAPI getMixpanel();

    ContentOffsetStore getContentOffsetStore();

    ConnectivityChecker getConnectivityChecker();

    StringProvider getStringProvider();

    Preferences getPreferences();

    ToastFacade getToastFacade();

    ExceptionProcessor getExceptionProcessor();

    SchedulersFactory getSchedulersFactory();

    TimeoutHelper getTimeoutHelper();

    ApiHelper getApiHelper();

    LabelPrefs getLabelPrefs();

    ExceptionLogger getExceptionLogger();

    TokenStore getTokenStore();

    ServiceFactory getServiceFactory();
}
