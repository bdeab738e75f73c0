/*
 * Fragment that ties a set of Lifecycle presenters to its own lifecycle. Each is started on
 * attach, PlayerControl ones are paused on pause and started again on resume, and all are
 * destroyed and forgotten on destroy.
 */
package app.setup;

import app.player.control.Lifecycle;
import app.player.control.PlayerControl;

import java.util.HashSet;
import java.util.Set;

public abstract class PresenterFragment extends BaseFragment {

    private final Set<Lifecycle> presenters = new HashSet<>();

    /**
     * The set keeps one entry per presenter, but start runs on every call, repeats included; null
     * is only reported as a printed stack trace.
     */
    protected void attachPresenter(Lifecycle callback) {
        if (callback != null) {

            if (!presenters.contains(callback)) {
                presenters.add(callback);

            }

            callback.start();

        } else {
            new IllegalArgumentException("Presenter is null").printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Lifecycle presenter : presenters) {
            presenter.destroy();
        }

        presenters.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Lifecycle presenter : presenters) {
            if (presenter instanceof PlayerControl) {
                ((PlayerControl) presenter).pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Lifecycle presenter : presenters) {
            if (presenter instanceof PlayerControl) {
                presenter.start();
            }
        }
    }
}
