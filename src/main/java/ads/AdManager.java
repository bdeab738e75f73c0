package ads;

import java.util.List;

import ads.preroll.AdPrerollFlow;
import api.AdService;
import com.syvonex.player.core.presentation.model.ad.Ad;
import di.CommonFactory;
import rx.Subscriber;
import schedulers.BackgroundSchedulers;

/**
 * Loads the ads of one ad unit from the backend and reports the outcome to its listener. destroy()
 * drops a request still running.
 */
public class AdManager {
    private final AdListener listener;
    private final String adUnitId;
    private final CommonFactory factory;
    private AdPrerollFlow request;

    public AdManager(AdListener listener, String adUnitId, CommonFactory factory) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.factory = factory;
    }

    public void start() {
        AdService service = factory.getServiceFactory().getRxService(factory.getApiHelper(), AdService.class,
                factory.getTokenStore().getAccessToken());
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
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        if (request != null) {
            request.unsubscribe();
            request = null;
        }
    }
}
