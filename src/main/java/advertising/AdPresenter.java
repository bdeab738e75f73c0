package advertising;

import adloading.AdLoadCallback;
import ads.preroll.AdPrerollFlow;
import api.AdService;
import com.syvonex.player.core.presentation.model.ad.Ad;
import rx.Subscriber;
import schedulers.BackgroundSchedulers;

import java.util.List;

/**
 * Loads the ads of one event and hands them to the callback. isReady() turns true once the
 * request has ended with no ads (failed or none loaded): loaded ads still get their pre-roll pass
 * before the event.
 */
public class AdPresenter {
    private final AdLoadCallback callback;
    private final AdService service;
    private final String eventId;
    private boolean ready;

    public AdPresenter(AdLoadCallback callback, AdService service, String eventId) {
        this.callback = callback;
        this.service = service;
        this.eventId = eventId;
    }

    public void start() {
        ready = false;
        new AdPrerollFlow(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service, eventId)
                .execute(new Subscriber<List<Ad>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ready = true;
                        callback.onAdLoadFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Ad> ads) {
                        ready = ads.isEmpty();
                        callback.onAdsLoaded(ads);
                    }
                });
    }

    public boolean isReady() {
        return ready;
    }
}
