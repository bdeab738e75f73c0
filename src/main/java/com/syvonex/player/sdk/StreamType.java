/*
 * Three stream kinds; the analytics labels give HIGHLIGHT the same label as an unknown type.
 */
package com.syvonex.player.sdk;

public enum StreamType  {
    HD,
    PANORAMIC,
    HIGHLIGHT,
    ;
}
