/*
 * Holds fixed integer ids for layout resources: the player's own screens, the ExoPlayer controls,
 * Mixpanel notification activities and notification templates. Each field is a compile-time
 * constant, so the value is inlined into every caller, and changing a value here means recompiling
 * each class that reads it. Being plain ints, the ids carry no type, so passing one to the wrong
 * kind of lookup still compiles.
 */
package com.syvonex.player.sdk;

public final class LayoutIds {
    /**
     * Settings screen and dialog layouts. These ids, like every entry in this class, fall in a
     * value range separate from the ids in ViewIds.
     */
    public static final int activity_settings = 2131558444;
    public static final int custom_dialog = 2131558464;


    /**
     * ExoPlayer view and control layouts. Their values run consecutively in name order, and
     * exo_list_divider, declared further down, takes the value just below exo_player_control_view.
     */
    public static final int exo_player_control_view = 2131558489;
    public static final int exo_player_view = 2131558490;
    public static final int exo_styled_player_control_ffwd_button = 2131558491;
    public static final int exo_styled_player_control_rewind_button = 2131558492;
    public static final int exo_styled_player_control_view = 2131558493;
    public static final int exo_styled_player_view = 2131558494;
    public static final int exo_styled_settings_list = 2131558495;
    public static final int exo_styled_settings_list_item = 2131558496;
    public static final int exo_styled_sub_settings_list_item = 2131558497;
    public static final int exo_track_selection_dialog = 2131558498;


    public static final int exo_list_divider = 2131558488;

    public static final int syvonex_player = 2131558584;

    /**
     * Mixpanel's full and mini notification activity layouts, with adjacent values.
     */
    public static final int com_mixpanel_android_activity_notification_full = 2131558455;
    public static final int com_mixpanel_android_activity_notification_mini = 2131558456;

    /**
     * Notification layout pieces. As in the other groups, the values rise with the names'
     * character order, so notification_action sits just below notification_action_tombstone.
     */
    public static final int notification_action = 2131558568;
    public static final int notification_action_tombstone = 2131558569;
    public static final int notification_media_action = 2131558570;
    public static final int notification_media_cancel_action = 2131558571;
    public static final int notification_template_big_media = 2131558572;
    public static final int notification_template_big_media_custom = 2131558573;
    public static final int notification_template_big_media_narrow = 2131558574;
    public static final int notification_template_big_media_narrow_custom = 2131558575;
    public static final int notification_template_custom_big = 2131558576;
    public static final int notification_template_icon_group = 2131558577;
    public static final int notification_template_lines_media = 2131558578;
    public static final int notification_template_media = 2131558579;
    public static final int notification_template_media_custom = 2131558580;
    public static final int notification_template_part_chronometer = 2131558581;
    public static final int notification_template_part_time = 2131558582;
}
