/*
 * Creates the app-wide collaborators from one Context and hands them out through the CommonFactory
 * getters. Several components are built from others made earlier in the constructor: the
 * ClipEventPrefs instance feeds the API helper, the token store and the exception processor. The
 * API helper then supplies the analytics token. The isDevApi flag reaches only ServiceFactory, so
 * it alone decides which API setup the services use.
 */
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
 * Builds every shared component once per instance; each getter returns that same object.
 */
public class AppComponents implements CommonFactory {
    private ClipEventPrefs preferences;
    private ApiHelper apiHelper;
    private TimeoutHelper timeoutHelper;
    private LabelPrefs labelPrefs;
    private ContentOffsetStore contentOffsetStore;
    private TokenStore tokenStore;
    private ServiceFactory serviceFactory;
    private SchedulersFactory schedulersFactory;
    private ConnectivityChecker connectivityChecker;
    private MixpanelAPI mixpanel;
    private DownloadManager downloadManager;
    private StringProvider resourceStrings;
    private ToastFacade toastFacade;
    private ExceptionLogger logger;
    private ExceptionProcessor exceptionProcessor;

    /**
     * Order matters here: preferences must exist before apiHelper, tokenStore and
     * exceptionProcessor use it, apiHelper before the Mixpanel token is read from it, and
     * resourceStrings before AuthErrorHandler receives it.
     */
    public AppComponents(Context context, boolean isDevApi) {
        this.preferences = ClipEventPrefs.getInstance(context);
        this.apiHelper = new ApiHelperImpl(preferences,  new DefaultAppConfig().getParams());
        this.timeoutHelper = TimeoutHelperImpl.Companion.getInstance(context);
        this.labelPrefs = LabelPrefs.Companion.getInstance(context);
        this.contentOffsetStore = ContentOffsetStore.Companion.getInstance(context);
        this.tokenStore = new TokenStorage(preferences);
        this.connectivityChecker = new ConnectivityCheckerImpl(context);
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The Mixpanel token is derived from the Context and apiHelper, so the analytics instance
        // depends on settings apiHelper reads from preferences.
        this.mixpanel = MixpanelAPI.getInstance(context, MixpanelEventHelper.Companion.getToken(context, apiHelper));
        this.resourceStrings = new ResourceStringProvider(context);
        // This is the only place isDevApi is used.
        this.serviceFactory = new ServiceFactory(isDevApi);
        this.schedulersFactory = new SchedulersFactoryImpl();
        logger = new CrashReporter("release");
        exceptionProcessor = new AuthErrorHandler(resourceStrings, preferences);
        // This provider starts without an Activity, so until attachActivity is called its toasts
        // use the plain application-context fallback.
        this.toastFacade = new ToastProvider();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public MixpanelAPI getMixpanel() { return mixpanel; }

    @Override
    public ContentOffsetStore getContentOffsetStore() { return contentOffsetStore; }

    @Override
    public ConnectivityChecker getConnectivityChecker() { return connectivityChecker; }

    @Override
    public StringProvider getStringProvider() { return resourceStrings; }

    /**
     * The ClipEventPrefs object is returned here under its Preferences type, which is the same
     * instance the other helpers were built with.
     */
    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    @Override
    public ToastFacade getToastFacade() { return toastFacade; }

    @Override
    public ExceptionProcessor getExceptionProcessor() {
        return exceptionProcessor;
    }

    @Override
    public SchedulersFactory getSchedulersFactory() {
        return schedulersFactory;
    }

    @Override
    public TimeoutHelper getTimeoutHelper() {
        return timeoutHelper;
    }

    @Override
    public ApiHelper getApiHelper() {
        return apiHelper;
    }

    @Override
    public LabelPrefs getLabelPrefs() {
        return labelPrefs;
    }

    @Override
    public ExceptionLogger getExceptionLogger() {
        return logger;
    }

    @Override
    public TokenStore getTokenStore() {
        return tokenStore;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }
}
