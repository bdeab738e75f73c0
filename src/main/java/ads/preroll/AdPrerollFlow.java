/*
 * Fetches the ads for a single ad unit from AdService and maps each server response into
 * presentation Ad objects through AdMapper. The two Schedulers and the service go straight to the
 * ApiRequest base, and this class only supplies the stream to run.
 */
package ads.preroll;

import android.util.Log;

import api.AdService;

import app.error2.ApiRequest;

import com.syvonex.player.core.api.model.ad.GetAdEntity;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.mapper.AdMapper;

import rx.functions.Func1;

import java.util.List;

import rx.Observable;
import rx.Scheduler;

public class AdPrerollFlow extends ApiRequest<AdService> {
    /**
     * Set once in the constructor, so every stream built by this instance asks for the same ad
     * unit.
     */
    private final String adUnitId;

    public AdPrerollFlow(Scheduler subscribeScheduler,
                         Scheduler observeScheduler,
                         AdService service,
                         String id) {
        super(subscribeScheduler, observeScheduler, service);
        adUnitId = id;
    }

    @Override
    protected Observable<List<Ad>> buildObservable() {
        // Each GetAdEntity emitted by getAd becomes exactly one List<Ad>, and it is logged before
        // mapping.
        return service.getAd(adUnitId)
                .map(new Func1<GetAdEntity, List<Ad>>() {
                    @Override
                    public List<Ad> call(GetAdEntity vastPreroll) {
                        Log.d("VastPrerollsFlow", vastPreroll.toString());
                        return AdMapper.INSTANCE.fromServer(vastPreroll);
                    }
                });
    }
}
