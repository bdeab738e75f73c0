package sharing

import app.util.ValidationUtils

/**
 * Decides whether a text may become a clip's name: it must contain visible characters.
 */
class ClipNameValidator {
    fun isValid(name: String?): Boolean = ValidationUtils.hasVisibleText(name)
}
