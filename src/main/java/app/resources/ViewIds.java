/*
 * Int constants, one per name, listed alphabetically with values that rise in the same order. As
 * compile-time constants they are copied into the code that references them and can serve as
 * switch case labels. A changed value only takes effect in classes that are recompiled.
 */
package app.resources;

public final class ViewIds {
    /**
     * The values are not contiguous, so code cannot move from one id to the next by adding one.
     */
    public static final int action0 = 2131361836;
    public static final int action_container = 2131361844;
    public static final int action_divider = 2131361848;
    public static final int action_image = 2131361852;
    public static final int action_text = 2131361861;
    public static final int actions = 2131361862;
    public static final int adjust_height = 2131361875;
    public static final int adjust_width = 2131361876;
    public static final int async = 2131361903;
    public static final int auto = 2131361904;
    public static final int blocking = 2131361914;
    public static final int cancel_action = 2131361941;
    public static final int chronometer = 2131361956;
    /**
     * The nine entries that share this long prefix form one consecutive block of values.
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
    public static final int dark = 2131362022;
    public static final int end_padder = 2131362082;
    public static final int forever = 2131362177;
    public static final int icon = 2131362227;
    public static final int icon_group = 2131362229;
    public static final int icon_only = 2131362230;
    public static final int info = 2131362236;
    public static final int italic = 2131362240;
    public static final int light = 2131362259;
    /**
     * line1 and line3 have adjacent values, and there is no line2 entry between them.
     */
    public static final int line1 = 2131362261;
    public static final int line3 = 2131362262;
    public static final int media_actions = 2131362285;
    public static final int none = 2131362317;
    public static final int normal = 2131362318;
    public static final int notification_background = 2131362319;
    public static final int notification_main_column = 2131362321;
    public static final int notification_main_column_container = 2131362322;
    public static final int right_icon = 2131362398;
    public static final int right_side = 2131362400;
    public static final int standard = 2131362494;
    public static final int status_bar_latest_event_content = 2131362501;
    public static final int text = 2131362548;
    public static final int text2 = 2131362549;
    public static final int time = 2131362568;
    public static final int title = 2131362577;
    public static final int wide = 2131362633;
}
