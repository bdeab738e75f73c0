/*
 * Adds callbacks for a newly created clip's id and for a failed creation.
 */
package app.prefs;

import app.alletor.PlayerControlsListener;

public interface CutClipView extends PlayerControlsListener {

    void onClipLoaded(String extras);

    void onClipLoadFailed();

}
