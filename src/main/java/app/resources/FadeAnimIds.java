/*
 * Two int constants named for the fade-in and fade-out animations.
 */
package app.resources;

public final class FadeAnimIds {
    public static final int com_mixpanel_android_fade_in = 2130771992;
    public static final int com_mixpanel_android_fade_out = 2130771993;
}
