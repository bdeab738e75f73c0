/*
 * Declares an empty public final class with no fields or methods.
 */
package com.syvonex.player.sdk;

public final class PlayerSdk {
}
