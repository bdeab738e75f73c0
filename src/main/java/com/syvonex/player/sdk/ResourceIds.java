/*
 * Holds a flat table of int resource ids, one named constant per entry, grouped into general
 * entries, error messages, the app name, a permission message and playback-control and track
 * strings. Callers read the fields directly, since nothing here computes. Most fields are given
 * their value where they are declared. Five error fields are blank finals filled in by the static
 * initializer when the class is initialized, which changes how the compiler and runtime treat
 * them.
 */
package com.syvonex.player.sdk;

public final class ResourceIds {
    /**
     * A static final int initialized with a literal is a constant variable, so the compiler copies
     * its value into every class that reads it. Changing a value here only reaches those callers
     * once they are recompiled as well.
     */
    public static final int com_mixpanel_android_close = 2131886186;
    public static final int com_mixpanel_android_done = 2131886187;
    public static final int com_mixpanel_android_notification_image = 2131886188;
    public static final int common_google_play_services_enable_button = 2131886189;
    public static final int common_google_play_services_enable_text = 2131886190;
    public static final int common_google_play_services_enable_title = 2131886191;
    public static final int common_google_play_services_install_button = 2131886192;
    public static final int common_google_play_services_install_text = 2131886193;
    public static final int common_google_play_services_install_title = 2131886194;
    public static final int common_google_play_services_notification_channel_name = 2131886195;
    public static final int common_google_play_services_notification_ticker = 2131886196;
    public static final int common_google_play_services_unknown_issue = 2131886197;
    public static final int common_google_play_services_unsupported_text = 2131886198;
    public static final int common_google_play_services_update_button = 2131886199;
    public static final int common_google_play_services_update_text = 2131886200;
    public static final int common_google_play_services_update_title = 2131886201;
    public static final int common_google_play_services_updating_text = 2131886202;
    public static final int common_google_play_services_wear_update_text = 2131886203;
    public static final int common_open_on_phone = 2131886204;
    public static final int common_signin_button_text = 2131886205;
    public static final int common_signin_button_text_long = 2131886206;
    public static final int fcm_fallback_notification_channel_label = 2131886447;
    public static final int status_bar_notification_info_overflow = 2131886696;
    public static final int syvonex_sdk_project_id_dev = 2131886622;
    public static final int syvonex_sdk_project_id_prod = 2131886623;
    public static final int syvonex_sdk_project_id_stage = 2131886624;

    /**
     * error_no_media and the three entries above it are constant variables like the rest. The five
     * declared between them without a value get theirs in the static block at the end of the
     * class.
     */
    public static final int error_drm_not_supported = 2131886334;
    public static final int error_drm_unsupported_scheme = 2131886336;
    public static final int error_drm_unknown = 2131886335;
    /**
     * A final field declared without an initializer must be assigned exactly once in the static
     * block, or compilation fails. Such a field is not a constant variable, so it cannot be used
     * as a switch case label, and callers read it at run time instead of having it copied into
     * their compiled code.
     */
    public static final int error_querying_decoders;
    public static final int error_no_secure_decoder;
    public static final int error_no_decoder;
    public static final int error_instantiating_decoder;
    public static final int error_message_timestamp_service_destroyed;
    public static final int error_no_media = 2131886360;

    public static final int app_name = 2131886116;

    public static final int storage_permission_denied = 2131886697;


    /*
     * Exo player ids
     * */
    public static final int exo_controls_cc_disabled_description = 2131886379;
    public static final int exo_controls_cc_enabled_description = 2131886380;
    public static final int exo_controls_custom_playback_speed = 2131886381;
    public static final int exo_controls_fastforward_description = 2131886382;
    public static final int exo_controls_fullscreen_enter_description = 2131886383;
    public static final int exo_controls_fullscreen_exit_description = 2131886384;
    public static final int exo_controls_hide = 2131886385;
    public static final int exo_controls_next_description = 2131886386;
    public static final int exo_controls_overflow_hide_description = 2131886387;
    public static final int exo_controls_overflow_show_description = 2131886388;
    public static final int exo_controls_pause_description = 2131886389;
    public static final int exo_controls_play_description = 2131886390;
    public static final int exo_controls_playback_speed = 2131886391;
    public static final int exo_controls_playback_speed_normal = 2131886392;
    public static final int exo_controls_previous_description = 2131886393;
    public static final int exo_controls_repeat_all_description = 2131886394;
    public static final int exo_controls_repeat_off_description = 2131886395;
    public static final int exo_controls_repeat_one_description = 2131886396;
    public static final int exo_controls_rewind_description = 2131886397;
    public static final int exo_controls_seek_bar_description = 2131886398;
    public static final int exo_controls_settings_description = 2131886399;
    public static final int exo_controls_show = 2131886400;
    public static final int exo_controls_shuffle_off_description = 2131886401;
    public static final int exo_controls_shuffle_on_description = 2131886402;
    public static final int exo_controls_stop_description = 2131886403;
    public static final int exo_controls_time_placeholder = 2131886404;
    public static final int exo_controls_vr_description = 2131886405;
    public static final int exo_download_completed = 2131886406;
    public static final int exo_download_description = 2131886407;
    public static final int exo_download_downloading = 2131886408;
    public static final int exo_download_failed = 2131886409;
    public static final int exo_download_notification_channel_name = 2131886410;
    public static final int exo_download_removing = 2131886411;
    public static final int exo_item_list = 2131886412;
    public static final int exo_track_bitrate = 2131886413;
    public static final int exo_track_mono = 2131886414;
    public static final int exo_track_resolution = 2131886415;
    public static final int exo_track_role_alternate = 2131886416;
    public static final int exo_track_role_closed_captions = 2131886417;
    public static final int exo_track_role_commentary = 2131886418;
    public static final int exo_track_role_supplementary = 2131886419;
    public static final int exo_track_selection_auto = 2131886420;
    public static final int exo_track_selection_none = 2131886421;
    public static final int exo_track_selection_title_audio = 2131886422;
    public static final int exo_track_selection_title_text = 2131886423;
    public static final int exo_track_selection_title_video = 2131886424;
    public static final int exo_track_stereo = 2131886425;
    public static final int exo_track_surround = 2131886426;
    public static final int exo_track_surround_5_point_1 = 2131886427;
    public static final int exo_track_surround_7_point_1 = 2131886428;
    public static final int exo_track_unknown = 2131886429;

    static {
        // Runs once, when the class is initialized. A read of any of these five fields causes
        // that, while reads of the literal-initialized fields are inlined and do not. None of the
        // assignments reads another field, so their order here does not matter.
        error_instantiating_decoder = 2131886353;
        error_message_timestamp_service_destroyed = 2131886357;
        error_no_decoder = 2131886359;
        error_no_secure_decoder = 2131886361;
        error_querying_decoders = 2131886367;
    }

}
