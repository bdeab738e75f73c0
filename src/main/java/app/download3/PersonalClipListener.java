/*
 * Declares the callbacks for opening, sharing, downloading and deleting a personal clip, and
 * inherits error reporting from ErrorView.
 */
package app.download3;

import app.player.control.ErrorView;

import com.syvonex.player.core.presentation.model.PersonalClip;

public interface PersonalClipListener extends ErrorView {
    void onClipOpened(PersonalClip clip);

    void onClipShared(PersonalClip clip);

    void onClipDownloaded(PersonalClip clip);

    void onClipDeleted(PersonalClip clip);
}
