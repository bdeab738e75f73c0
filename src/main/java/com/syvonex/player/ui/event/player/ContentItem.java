/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.syvonex.player.ui.event.player;

public final class ContentItem {
}
