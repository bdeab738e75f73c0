/*
 * Declares an empty final class with no members in the splash package.
 */
package com.syvonex.player.ui.splash;

public final class SplashConstants {
}
