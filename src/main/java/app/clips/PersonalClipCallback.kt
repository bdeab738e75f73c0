/*
 * Listener contract that reports selection, click, long click and clearing of personal clips to a
 * host.
 */
package app.clips

import android.view.View
import com.syvonex.player.core.presentation.model.PersonalClip

interface PersonalClipCallback {
    fun onClipSelected(item: PersonalClip)

    fun onClipClicked(view: View, event: PersonalClip)

    fun onClipLongClicked(view: View, item: PersonalClip)

    fun onClipsCleared()
}
