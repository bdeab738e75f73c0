package app.core;

import android.app.DownloadManager;
import android.content.Context;

import api.ServiceFactory;
import api.TokenStorage;
import api.TokenStore;

import app.analytics.MixpanelEventHelper;
import app.api.ApiHelper;
import app.api.ApiHelperImpl;
import app.api.ContentOffsetStore;
import app.api.LabelPrefs;
import app.api.TimeoutHelper;
import app.api.TimeoutHelperImpl;
import app.error.AuthErrorHandler;
import app.error2.SchedulersFactory;
import app.error2.SchedulersFactoryImpl;
import app.events.ConnectivityChecker;
import app.events.ConnectivityCheckerImpl;
import app.setup.DefaultAppConfig;
import app.sharing.CrashReporter;
import app.storage.StringProvider;
import app.storage.ToastFacade;
import app.util.ClipEventPrefs;
import app.util.ExceptionLogger;
import app.util.Preferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import di.CommonFactory;

import errorhandling.ExceptionProcessor;

/**
 * Builds every shared component once per instance; each getter returns that same object. Field
 * names do not match their types, so go by the getters.
 */
public class AppComponents implements CommonFactory {
    private ClipEventPrefs core;
    private ApiHelper preferences;
    private TimeoutHelper deviceInfo;
    private LabelPrefs networkState;
    private ContentOffsetStore dataCache;
    private TokenStore analytics;
    private ServiceFactory consentSettings;
    private SchedulersFactory eventBus;
    private ConnectivityChecker adManager;
    private MixpanelAPI mixpanel;
    private DownloadManager downloadManager;
    private StringProvider resourceStrings;
    private ToastFacade crashReporter;
    private ExceptionLogger logger;
    private ExceptionProcessor videoStore;

    public AppComponents(Context context, boolean isDevApi) {
        // Created first because the API helper, token storage and auth error handler all take it.
        this.core = ClipEventPrefs.getInstance(context);
        this.preferences = new ApiHelperImpl(core,  new DefaultAppConfig().getParams());
        this.deviceInfo = TimeoutHelperImpl.Companion.getInstance(context);
        this.networkState = LabelPrefs.Companion.getInstance(context);
        this.dataCache = ContentOffsetStore.Companion.getInstance(context);
        this.analytics = new TokenStorage(core);
        this.adManager = new ConnectivityCheckerImpl(context);
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Needs the API helper assigned above to resolve the Mixpanel token.
        this.mixpanel = MixpanelAPI.getInstance(context, MixpanelEventHelper.Companion.getToken(context, preferences));
        this.resourceStrings = new ResourceStringProvider(context);
        // The dev-API flag reaches only the service factory.
        this.consentSettings = new ServiceFactory(isDevApi);
        this.eventBus = new SchedulersFactoryImpl();
        // Always tagged "release", whatever the dev-API flag.
        logger = new CrashReporter("release");
        // Needs the string provider and preferences built above.
        videoStore = new AuthErrorHandler(resourceStrings, core);
        // Same package, so the package-private constructor is reachable here.
        this.crashReporter = new ToastProvider();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public MixpanelAPI getMixpanel() { return mixpanel; }

    @Override
    public ContentOffsetStore getContentOffsetStore() { return dataCache; }

    @Override
    public ConnectivityChecker getConnectivityChecker() { return adManager; }

    @Override
    public StringProvider getStringProvider() { return resourceStrings; }

    @Override
    public Preferences getPreferences() {
        // The shared ClipEventPrefs instance is also what the other components were built with.
        return core;
    }

    @Override
    public ToastFacade getToastFacade() { return crashReporter; }

    @Override
    public ExceptionProcessor getExceptionProcessor() {
        return videoStore;
    }

    @Override
    public SchedulersFactory getSchedulersFactory() {
        return eventBus;
    }

    @Override
    public TimeoutHelper getTimeoutHelper() {
        return deviceInfo;
    }

    @Override
    public ApiHelper getApiHelper() {
        return preferences;
    }

    @Override
    public LabelPrefs getLabelPrefs() {
        return networkState;
    }

    @Override
    public ExceptionLogger getExceptionLogger() {
        return logger;
    }

    @Override
    public TokenStore getTokenStore() {
        return analytics;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return consentSettings;
    }
}
