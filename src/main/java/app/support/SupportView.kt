/*
 * View that receives the support result for each backend environment and shows errors.
 */
package app.support

import app.api.Environment2
import app.player.control.ErrorView

interface SupportView : ErrorView {
    fun showSupport(type: Environment2?, isSupported: Boolean)
}
