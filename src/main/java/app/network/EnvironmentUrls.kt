/*
 * Resolves the base URL and project identifier for the backend environment chosen in
 * BackendSettings. A custom URL from the application's API helper takes precedence, but only for
 * the URL. Project identifiers are read from string resources once and kept in companion fields
 * shared by every instance, so the context of the first instance built is the one that loads them.
 */
package app.network

import android.content.Context
import app.api.Environment2
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.core.SdkResourceIds
import config.backend.BackendEnvironment
import config.backend.BackendSettings

class EnvironmentUrls(context: Context, private val environment: BackendSettings) : ApiUrls {
    /**
     * Recomputed on every read, so a change of environment type or backend setting shows up on the
     * next access without a new instance.
     */
    override val apiUrl: String
        get() {
            val app = SyvonexApplicationCore.getInstance().commonFactory.apiHelper
            if (app.getEnvironmentType() == Environment2.CUSTOM) return app.getCurrentUrl()!! // the app's own custom URL
            return when (environment.environment) {
                BackendEnvironment.DEVELOPMENT -> "https://sb.dev.streaming.example/"
                BackendEnvironment.PRODUCTION -> "https://sb.prod.streaming.example/"
                BackendEnvironment.STAGING -> "https://sb.stage.streaming.example/"
            }
        }

    override val projectId: String
        get() {
            return when (environment.environment) {
                BackendEnvironment.DEVELOPMENT -> devProjectId!!
                BackendEnvironment.PRODUCTION -> prodProjectId!!
                BackendEnvironment.STAGING -> stageProjectId!!
            }
        }

    companion object {
        private var devProjectId: String? = null
        private var stageProjectId: String? = null
        private var prodProjectId: String? = null
        private fun initProjectIds(context: Context) {
            // devProjectId doubles as the loaded flag; all three ids are set together, so contexts
            // passed later are ignored.
            if (devProjectId == null) {
                devProjectId = context.getString(SdkResourceIds.syvonex_sdk_project_id_dev)
                stageProjectId = context.getString(SdkResourceIds.syvonex_sdk_project_id_stage)
                prodProjectId = context.getString(SdkResourceIds.syvonex_sdk_project_id_prod)
            }
        }
    }

    init {
        initProjectIds(context)
    }
}
