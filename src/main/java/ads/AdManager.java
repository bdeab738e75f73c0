/*
 * start() builds one AdService with the stored access token and fires two independent requests
 * through it. The first fetches the app info, which is passed to onAppInfoLoaded. The second is
 * the pre-roll flow for the same id, which reports only success through onAdLoaded, or the error
 * message through onAdError. Both run on the background scheduler and deliver on the main one. The
 * listener is final and is not cleared by destroy().
 */
package ads;

import android.util.Log;

import java.util.List;

import ads.preroll.AdPrerollFlow;
import api.AdService;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.core.presentation.model.ad.Ad;
import di.CommonFactory;
import rx.Subscriber;
import rx.Subscription;
import schedulers.BackgroundSchedulers;

/**
 * Loads the application's info and the ads of one ad unit (the application's id) from the backend
 * and reports them to its listener. destroy() drops the requests still running.
 */
public class AdManager {
    private final AdListener listener;
    private final String adUnitId;
    private final CommonFactory factory;
    private AdPrerollFlow request;
    private Subscription appInfoRequest;

    public AdManager(AdListener listener, String adUnitId, CommonFactory factory) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.factory = factory;
    }

    public void start() {
        // The access token is read at this point, so each start() builds a new service with the
        // token current then.
        AdService service = factory.getServiceFactory().getRxService(factory.getApiHelper(), AdService.class,
                factory.getTokenStore().getAccessToken());
        appInfoRequest = service.getAppInfo(adUnitId)
                .subscribeOn(BackgroundSchedulers.get())
                .observeOn(BackgroundSchedulers.mainScheduler())
                .subscribe(new Subscriber<AppInfoEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed app-info request is only logged; the listener hears nothing and
                        // the ads request goes on regardless.
                        Log.w("AdManager", "No app info: " + e);
                    }

                    @Override
                    public void onNext(AppInfoEntity appInfo) {
                        listener.onAppInfoLoaded(appInfo);
                    }
                });
        request = new AdPrerollFlow(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service, adUnitId);
        request.execute(new Subscriber<List<Ad>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listener.onAdError(e.getMessage());
            }

            @Override
            public void onNext(List<Ad> ads) {
                // The loaded list itself is not passed on; an empty list also counts as loaded.
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        if (appInfoRequest != null) {
            appInfoRequest.unsubscribe();
        }
        if (request != null) {
            request.unsubscribe();
            request = null;
        }
    }
}
