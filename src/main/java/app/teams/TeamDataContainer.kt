/*
 * Holds one queued team's inputs, plus the upload key and URL filled in during creation.
 */
package app.teams

import android.net.Uri

class TeamDataContainer(val imagePath: Uri?, val tenant: String?, val teamName: String?, val label: TeamLabel) {
    var imageUploadKey: String? = null
    var imageUploadUrl: String? = null
}
