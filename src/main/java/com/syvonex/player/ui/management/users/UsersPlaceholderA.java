/*
 * Declares an empty final class with no fields or methods.
 */
package com.syvonex.player.ui.management.users;

public final class UsersPlaceholderA {
}
