/*
 * A single int constant named for the slide-down animation.
 */
package app.resources;

public final class SlideAnimIds {
    public static final int com_mixpanel_android_slide_down = 2130837504;
}
