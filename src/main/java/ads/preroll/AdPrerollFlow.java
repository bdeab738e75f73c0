package ads.preroll;

import android.util.Log;

import api.AdService;

import app.error2.ApiRequest;

import com.syvonex.player.core.api.model.ad.GetAdEntity;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.mapper.AdMapper;

import functions.Mapper;

import java.util.List;

import rx.d_2;
import rx.g_2;

/**
 * Fetches the ads for one ad unit id and maps the server entity into a list of Ad.
 */
public class AdPrerollFlow extends ApiRequest<AdService> {
    private final String adUnitId;

    public AdPrerollFlow(g_2 subscribeScheduler,
                         g_2 observeScheduler,
                         AdService service,
                         String id) {
        super(subscribeScheduler, observeScheduler, service);
        adUnitId = id;
    }

    @Override
    protected d_2<List<Ad>> createRequest() {
        // The full response entity is logged before it is mapped to the presentation model.
        return service.getAd(adUnitId)
                .s(new Mapper<GetAdEntity, List<Ad>>() {
                    @Override
                    public List<Ad> call(GetAdEntity vastPreroll) {
                        Log.d("VastPrerollsFlow", vastPreroll.toString());
                        return AdMapper.INSTANCE.fromServer(vastPreroll);
                    }
                });
    }
}
