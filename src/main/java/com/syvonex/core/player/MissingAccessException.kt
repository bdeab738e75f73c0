/*
 * Checked exception whose message falls back to a fixed permission text when none is passed.
 */
package com.syvonex.core.player

class MissingAccessException(message: String? = "Missing permission for operation") : Exception(message)
