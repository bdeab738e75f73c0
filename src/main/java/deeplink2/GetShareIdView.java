/*
 * View contract that toggles loading and receives a shared item with a result code.
 */
package deeplink2;

import app.player.control.ErrorView;

public interface GetShareIdView extends ErrorView {
    void hideLoading();

    void showLoading();

    void showSharedEvent(Object entity, int resultCode);
}
