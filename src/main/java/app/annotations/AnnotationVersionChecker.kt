/*
 * Decides whether an annotation version string is accepted by comparing it against one fixed
 * supported version, and logs an error when it is rejected.
 */
package app.annotations

import android.util.Log

object AnnotationVersionChecker {

    private val SUPPORTED_VERSION = "1.0"

    /**
     * The main part is the text before the first dot and must match exactly, while the minor part
     * is the text after the last dot, compared as text, and must not exceed the supported one. So
     * "1.0" passes, while "1.1" and "2.0" fail. A string without a dot gives empty parts and so
     * fails.
     */
    fun isVersionSupported(receivedVersion: String): Boolean {
        val supportedMainVersion = SUPPORTED_VERSION.substringBefore(".", "")
        val supportedMinVersion = SUPPORTED_VERSION.substringAfterLast(".", "")

        val receivedMainVersion = receivedVersion.substringBefore(".", "")
        val receivedMinVersion = receivedVersion.substringAfterLast(".", "")

        val isMainVersionValid = supportedMainVersion == receivedMainVersion
        val isMinVersionValid = supportedMinVersion >= receivedMinVersion

        return if (isMainVersionValid && isMinVersionValid) {
            true
        } else {
            Log.e("SupportUtils", "Annotation with version: $receivedVersion is not supported. Currently supported version is: $SUPPORTED_VERSION.")
            false
        }
    }
}
