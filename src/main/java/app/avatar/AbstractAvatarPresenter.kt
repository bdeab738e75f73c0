/*
 * Base for avatar presenters: a photo file that only subclasses can set, and an optional URI
 * callback.
 */
package app.avatar

import android.net.Uri
import app.player.control.Lifecycle
import java.io.File

abstract class AbstractAvatarPresenter : Lifecycle {
    var photoFile: File? = null
        protected set
    var callback: ((Uri)->Unit)? = null
}
