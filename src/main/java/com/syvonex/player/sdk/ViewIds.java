/*
 * Holds fixed integer ids for views used by the player's layouts, the ExoPlayer controls, Mixpanel
 * notification screens, notification templates and accessibility helpers. Every field is a public
 * static final int set from a literal, so each is a compile-time constant that the compiler
 * inlines into callers, and changing a value means recompiling every class that reads it. The ids
 * are untyped ints, so using one from the wrong group still compiles and only fails, or finds the
 * wrong view, at run time. In each group the values rise with the names' character order, whatever
 * order the fields are declared in.
 */
package com.syvonex.player.sdk;

public final class ViewIds {

    /**
     * Short general names declared in no sorted order. Their values still follow the names'
     * character order: bottom has the lowest value, then chronometer and dialog_button, and wide
     * and zoom have the highest.
     */
    public static final int wide = 2131362633;
    public static final int fit = 2131362171;
    public static final int dialog_button = 2131362046;
    public static final int left = 2131362254;
    public static final int right = 2131362395;
    public static final int top = 2131362582;
    public static final int bottom = 2131361915;
    public static final int zoom = 2131362639;
    public static final int forever = 2131362177;
    public static final int text = 2131362548;
    public static final int chronometer = 2131361956;
    public static final int right_side = 2131362400;
    public static final int fill = 2131362161 ;




    /**
     * ExoPlayer view ids. All 49 values form one unbroken run, from exo_ad_overlay to exo_vr, in
     * name order. The declarations pair controls instead, so exo_rew sits beside exo_ffwd although
     * its value is twenty higher, and exo_play_pause comes before exo_error_message although its
     * value is higher.
     */
    public static final int exo_ad_overlay = 2131362100;
    public static final int exo_artwork = 2131362101;
    public static final int exo_audio_track = 2131362102;
    public static final int exo_basic_controls = 2131362103;
    public static final int exo_bottom_bar = 2131362104;
    public static final int exo_buffering = 2131362105;
    public static final int exo_center_controls = 2131362106;
    public static final int exo_check = 2131362107;
    public static final int exo_content_frame = 2131362108;
    public static final int exo_controller = 2131362109;
    public static final int exo_controller_placeholder = 2131362110;
    public static final int exo_controls_background = 2131362111;
    /**
     * exo_duration through exo_vr continue the same run. Any new exo_ id would have to fit this
     * sequence for the values to stay in name order.
     */
    public static final int exo_duration = 2131362112;
    public static final int exo_ffwd = 2131362116;
    public static final int exo_rew = 2131362136;
    public static final int exo_ffwd_with_amount = 2131362117;
    public static final int exo_rew_with_amount = 2131362137;
    public static final int exo_play_pause = 2131362129;
    public static final int exo_error_message = 2131362113;
    public static final int exo_extra_controls = 2131362114;
    public static final int exo_extra_controls_scroll_view = 2131362115;
    public static final int exo_fullscreen = 2131362118;
    public static final int exo_icon = 2131362119;
    public static final int exo_main_text = 2131362120;
    public static final int exo_minimal_controls = 2131362121;
    public static final int exo_minimal_fullscreen = 2131362122;
    public static final int exo_next = 2131362123;
    public static final int exo_overflow_hide = 2131362124;
    public static final int exo_overflow_show = 2131362125;
    public static final int exo_overlay = 2131362126;
    public static final int exo_pause = 2131362127;
    public static final int exo_play = 2131362128;
    public static final int exo_playback_speed = 2131362130;
    public static final int exo_position = 2131362131;
    public static final int exo_prev = 2131362132;
    public static final int exo_progress = 2131362133;
    public static final int exo_progress_placeholder = 2131362134;
    public static final int exo_repeat_toggle = 2131362135;
    public static final int exo_settings = 2131362138;
    public static final int exo_settings_listview = 2131362139;
    public static final int exo_shuffle = 2131362140;
    public static final int exo_shutter = 2131362141;
    public static final int exo_sub_text = 2131362142;
    public static final int exo_subtitle = 2131362143;
    public static final int exo_subtitles = 2131362144;
    public static final int exo_text = 2131362145;
    public static final int exo_time = 2131362146;
    public static final int exo_track_selection_view = 2131362147;
    public static final int exo_vr = 2131362148;



    /**
     * Ids for the plain, decoder GL and spherical GL surface views. The values are far apart
     * because the names sort far apart.
     */
    public static final int surface_view = 2131362513;
    public static final int video_decoder_gl_surface_view = 2131362611;
    public static final int spherical_gl_surface_view = 2131362478;

    /**
     * Two label and seek bar pairs. The sensitivity pair takes adjacent values, while timeSeekBar
     * is three above timeLabel.
     */
    public static final int sensitivityLabel = 2131362450;
    public static final int sensitivitySeekBar = 2131362451;
    public static final int timeLabel = 2131362569;
    public static final int timeSeekBar = 2131362572;

    /**
     * Mixpanel notification view ids: nine consecutive values in name order, from the exit button
     * wrapper to the title.
     */
    public static final int com_mixpanel_android_button_exit_wrapper = 2131361978;
    public static final int com_mixpanel_android_image_close = 2131361979;
    public static final int com_mixpanel_android_notification_bottom_wrapper = 2131361980;
    public static final int com_mixpanel_android_notification_button = 2131361981;
    public static final int com_mixpanel_android_notification_gradient = 2131361982;
    public static final int com_mixpanel_android_notification_image = 2131361983;
    public static final int com_mixpanel_android_notification_second_button = 2131361984;
    public static final int com_mixpanel_android_notification_subtext = 2131361985;
    public static final int com_mixpanel_android_notification_title = 2131361986;

    /**
     * Two distinct ids whose names differ only by an underscore. textureView is one below
     * texture_view because an uppercase letter sorts before the underscore, so the wrong spelling
     * refers to a different id.
     */
    public static final int texture_view = 2131362566;
    public static final int textureView = 2131362565;

    /**
     * Generic info and title ids, declared together but far apart in value.
     */
    public static final int info = 2131362236;
    public static final int title = 2131362577;


    /**
     * The values again rise with the names from action_container to time, though here they are
     * spaced apart rather than consecutive. line1 and line3 take adjacent values.
     */
    public static final int action_container = 2131361844;
    public static final int action_divider = 2131361848;
    public static final int action_image = 2131361852;
    public static final int action_text = 2131361861;
    public static final int actions = 2131361862;
    public static final int async = 2131361903;
    public static final int blocking = 2131361914;
    public static final int cancel_action = 2131361941;
    public static final int end = 2131362079;
    public static final int end_padder = 2131362082;
    public static final int icon = 2131362227;
    public static final int icon_group = 2131362229;
    public static final int italic = 2131362240;
    public static final int line1 = 2131362261;
    public static final int line3 = 2131362262;
    public static final int media_actions = 2131362285;
    public static final int never = 2131362309;
    public static final int normal = 2131362318;
    public static final int notification_background = 2131362319;
    public static final int notification_main_column = 2131362321;
    public static final int notification_main_column_container = 2131362322;
    public static final int right_icon = 2131362398;
    public static final int tag_transition_group = 2131362534;
    public static final int text2 = 2131362549;
    public static final int time = 2131362568;

    /**
     * Ids with the tag_ prefix. Their declaration order does not follow their values:
     * tag_screen_reader_focusable is declared last but lies between tag_accessibility_pane_title
     * and tag_unhandled_key_event_manager.
     */
    public static final int tag_unhandled_key_listeners = 2131362536;
    public static final int tag_unhandled_key_event_manager = 2131362535;
    public static final int tag_accessibility_pane_title = 2131362525;
    public static final int tag_accessibility_heading = 2131362524;
    public static final int tag_accessibility_clickable_spans = 2131362523;
    public static final int tag_accessibility_actions = 2131362522;
    public static final int tag_screen_reader_focusable = 2131362531;

    /**
     * Custom accessibility action ids 16 to 29 in scrambled order, plus the clickable-span action,
     * whose value is the lowest of this whole accessibility set.
     */
    public static final int accessibility_custom_action_28 = 2131361824;
    public static final int accessibility_custom_action_29 = 2131361825;
    public static final int accessibility_custom_action_24 = 2131361820;
    public static final int accessibility_custom_action_23 = 2131361819;
    public static final int accessibility_custom_action_25 = 2131361821;
    public static final int accessibility_custom_action_22 = 2131361818;
    public static final int accessibility_custom_action_18 = 2131361813;
    public static final int accessibility_action_clickable_span = 2131361802;
    public static final int accessibility_custom_action_17 = 2131361812;
    public static final int accessibility_custom_action_16 = 2131361811;
    public static final int accessibility_custom_action_21 = 2131361817;
    public static final int accessibility_custom_action_20 = 2131361816;
    public static final int accessibility_custom_action_26 = 2131361822;
    public static final int accessibility_custom_action_27 = 2131361823;
    public static final int accessibility_custom_action_19 = 2131361814;
    /**
     * Declared among the accessibility ids, although by value it belongs next to ids beginning
     * with i, just above italic.
     */
    public static final int item_touch_helper_previous_elevation = 2131362242;

    /**
     * The remaining custom action ids. The values follow the numeric suffix read as text, not as a
     * number: _1 is one below _10, _19 is one below _2, and _29 is one below _3. Together with the
     * group above, _0 to _31 fill a single run of 32 values starting just above
     * accessibility_action_clickable_span.
     */
    public static final int accessibility_custom_action_30 = 2131361827;
    public static final int accessibility_custom_action_31 = 2131361828;
    public static final int accessibility_custom_action_0 = 2131361803;
    public static final int accessibility_custom_action_1 = 2131361804;
    public static final int accessibility_custom_action_10 = 2131361805;
    public static final int accessibility_custom_action_11 = 2131361806;
    public static final int accessibility_custom_action_12 = 2131361807;
    public static final int accessibility_custom_action_13 = 2131361808;
    public static final int accessibility_custom_action_14 = 2131361809;
    public static final int accessibility_custom_action_15 = 2131361810;
    public static final int accessibility_custom_action_2 = 2131361815;
    public static final int accessibility_custom_action_3 = 2131361826;
    public static final int accessibility_custom_action_4 = 2131361829;
    public static final int accessibility_custom_action_5 = 2131361830;
    public static final int accessibility_custom_action_6 = 2131361831;
    public static final int accessibility_custom_action_7 = 2131361832;
    public static final int accessibility_custom_action_8 = 2131361833;
    public static final int accessibility_custom_action_9 = 2131361834;

    /**
     * Declared in both name order and value order, from action0 to when_playing. The fixed_height
     * and fixed_width pair is adjacent, as are adjust_height and adjust_width, and standard and
     * start.
     */
    public static final int action0 = 2131361836;
    public static final int adjust_height = 2131361875;
    public static final int adjust_width = 2131361876;
    public static final int always = 2131361879;
    public static final int any = 2131361898;
    public static final int auto = 2131361904;
    public static final int back = 2131361906;
    public static final int center = 2131361943;
    public static final int dark = 2131362022;
    public static final int fixed_height = 2131362174;
    public static final int fixed_width = 2131362175;
    public static final int front = 2131362180;
    public static final int icon_only = 2131362230;
    public static final int light = 2131362259;
    public static final int media_controller_compat_view_tag = 2131362286;
    public static final int none = 2131362317;
    public static final int standard = 2131362494;
    public static final int start = 2131362495;
    public static final int status_bar_latest_event_content = 2131362501;
    public static final int when_playing = 2131362632;
}
