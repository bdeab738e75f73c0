/*
 * Fetches the item behind a shared id and hands the result to a view. The constructor checks its
 * inputs, builds the share service for the client URL with a Gson converter, and wraps that
 * service and the id in a use case. start runs the use case with an inner subscriber, and destroy
 * unsubscribes and clears the view. The subscriber reads the shared view field on each callback,
 * so a response that arrives after destroy finds null and stops there. On success the view gets
 * showSharedEvent with an entity and 0; on failure it gets null and -1.
 */
package deeplink2;

import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.events.GetEventEntity;

import app.error2.DefaultErrorSubscriber;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import di.CommonFactory;
import app.player.control.ErrorView;
import app.player.control.Lifecycle;
import com.syvonex.player.R;
import app.storage.ToastFacade;
import app.util.AppUtils;

import api.ShareApi;

import errorhandling.ExceptionProcessor;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

import sharing.ShareIdUseCase;

import com.google.gson.GsonBuilder;

public class DeepLinkSharePresenter implements Lifecycle {
    private static final String TAG = "k";

    private UseCase useCase;
    private GetShareIdView view;
    private final ExceptionProcessor scheduler;
    private ToastFacade toaster;

    public DeepLinkSharePresenter(CommonFactory commonFactory,
                                  GetShareIdView view,
                                  String clientURL,
                                  String shareId) {
        this.view = view;
        AppUtils.checkNotNull(this.view, GetShareIdView.class.getSimpleName());
        AppUtils.checkNotNull(clientURL, "Token");
        AppUtils.checkNotNull(shareId, "ShareId");

        AppUtils.checkNotNull(commonFactory, "CommonFactory");

        this.toaster = commonFactory.getToastFacade();

        // The service is built against the caller's clientURL, with the converter taken from
        // EventGsonProvider.
        final ShareApi shareApi =  commonFactory.getServiceFactory()
                .getRxServiceWithConverter(commonFactory.getApiHelper(), ShareApi.class, clientURL, EventGsonProvider.INSTANCE.selectGson(false));

        this.scheduler = commonFactory.getExceptionProcessor();
        this.useCase = new ShareIdUseCase(shareApi, shareId);
    }

    /**
     * Hides loading, cancels the share request and drops the view.
     */
    @Override
    public void destroy() {
        if (this.view != null) {
            this.view.hideLoading();
        }
        this.useCase.unsubscribe();
        this.view = null;
    }

    /**
     * Starts loading the shared item and shows loading in the view.
     */
    @Override
    public void start() {
        if (this.view == null) {
            Log.e(TAG, "Can't share event; GetShareIdView == null");
            toaster.setGravityOffset(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
            return;
        }
        useCase.execute(new ShareInfoSubscriber(view));
        this.view.showLoading();
    }

    private final class ShareInfoSubscriber extends DefaultErrorSubscriber<Response<ResponseBody>> {

        ShareInfoSubscriber(ErrorView view) {
            // The base class receives the view, a tag, the exception processor and a flag, and
            // handles error reporting on its own.
            super(view, "ShareInfoSubscriber", scheduler, true);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            // destroy may already have cleared the view, in which case hiding the loading
            // indicator is skipped.
            if (DeepLinkSharePresenter.this.view != null)
                DeepLinkSharePresenter.this.view.hideLoading();
        }

        @Override
        public void onNext(Response<ResponseBody> response) {
            if (DeepLinkSharePresenter.this.view == null) {
                Log.e("ShareInfoSubscriber", " Can't generate deepLink for sharing; getShareIdView == null");
                toaster.setGravityOffset(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
                return;
            }

            // Fails on a non-2xx code, a missing raw response, or raw().isRedirect() being true.
            if (!response.isSuccessful() || (response.raw() == null || response.raw().isRedirect())) {
                Log.e("ShareInfoSubscriber", " Response error; Can't show shared info; code = " + response.code());
                // A 404 means the shared item no longer exists, so the user sees the
                // content-not-exists toast and the view gets a failure result.
                if (response.code() == 404) {
                    Toast toast = toaster.makeToast(R.string.error_content_not_exists, Toast.LENGTH_LONG, 0, 0.18F);
                    if (toast != null)
                        toast.show();
                    DeepLinkSharePresenter.this.view.showSharedEvent(null, -1);
                } else if (!SyvonexApplicationCore.getInstance().createComponent().onHttpError(response)) {
                    Toast toast = toaster.makeToast(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
                    if (toast != null)
                        toast.show();
                    DeepLinkSharePresenter.this.view.showSharedEvent(null, -1);
                }
                return;
            }


            // The URL of the last request, after any redirects the client followed, decides what
            // kind of item the body holds.
            final HttpUrl finalUrl = response
                    .raw().request().url();

            String body = null;
            // If reading fails, the view is reported a failure with null and -1.
            try {
                body = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                toaster.setGravityOffset(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
                Log.e("ShareInfoSubscriber", "Can't get response body; Can't show shared item");
                DeepLinkSharePresenter.this.view.showSharedEvent(null, -1);
                return;
            }
            String redirectUrl = finalUrl.uri().toString();
            // Only event links are handled. For example, ".../api/v1/events/42" matches, while
            // "v12" does not, because \d matches exactly one digit before the slash.
            if (redirectUrl.matches(".*api\\/v\\d\\/events\\/.*")) {
                // The body is parsed with a new Gson that has its own date pattern, not with the
                // converter the service was built with.
                GetEventEntity entity =
                        new GsonBuilder()
                                .setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ")
                                .create()
                                .fromJson(body, GetEventEntity.class);

                // Result code 0 marks success, as opposed to -1 on every failure path.
                DeepLinkSharePresenter.this.view.showSharedEvent(entity, 0);
            } else {
                Log.e("ShareInfoSubscriber", " Unknown redirection link; Can't handle properly; Skipping url = " + redirectUrl);
                toaster.setGravityOffset(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
                DeepLinkSharePresenter.this.view.showSharedEvent(null, -1);
            }


        }


    }
}
