/*
 * Supplies the list of taggable actions for each sport and the colors used for some tags.
 * getActionTypesForSport builds a new list on every call: it optionally starts with the game start
 * and end actions, then switches on the sport to one private add method, which appends that
 * sport's entries in a fixed order. getActionType finds an action by key in a static list that
 * holds every sport's entries. That list is built once from the same add methods on first use and
 * shared by all later calls. getMenuTint and getLineColor map keys to color resources, so they
 * rely on the key strings in the add methods staying exactly as written.
 */
package tagging;

import android.content.Context;
import android.util.Log;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.SportType;

import java.util.LinkedList;
import java.util.List;

/**
 * Has only static members; its one piece of shared state is the lazily built lookup list.
 */
public class ActionTypes {

    /**
     * Holds the general actions and every sport's actions, in the order getActionType builds them.
     * It stays null until the first getActionType call and is never reassigned after that. Because
     * it is volatile, the unlocked null check in getActionType sees a fully built list once
     * another thread has assigned it.
     */
    private static volatile List<ActionType> actionTypes;

    /**
     * Returns a new list for one sport, so a caller can change it without touching the lookup
     * cache or another caller's list. With appendGeneralActions true the two general entries come
     * first: SOCCER gives 14 entries starting general_start, general_end, soccer_goal. With false
     * it gives only the 12 soccer entries. A null sportType throws NullPointerException at the
     * switch, as switching on a null enum does in Java.
     */
    public static List<ActionType> getActionTypesForSport(Context ctx, SportType sportType, boolean appendGeneralActions) {
        // This local list hides the static actionTypes field of the same name; it is separate from
        // the lookup cache and is never stored there.
        List<ActionType> actionTypes = new LinkedList<>();
        if (appendGeneralActions) {
            addGeneralActions(ctx, actionTypes);
        }
        // Each case appends exactly one sport's entries after any general ones. A new sport's add
        // method also has to be called in getActionType, or its keys would appear here but
        // getActionType would return only the undefined placeholder for them.
        switch (sportType) {
            case SOCCER:
                addSoccerActions(ctx, actionTypes);
                break;
            case BASKETBALL:
                addBasketballActions(ctx, actionTypes);
                break;
            case FUTSAL:
                addFutsalActions(ctx, actionTypes);
                break;
            case HANDBALL:
                addHandballActions(ctx, actionTypes);
                break;
            case RUGBY:
                addRugbyActions(ctx, actionTypes);
                break;
            case VOLLEYBALL:
                addVolleyballActions(ctx, actionTypes);
                break;
            case BEACH_VOLLEYBALL:
                addBeachVolleyballActions(ctx, actionTypes);
                break;
            case HOCKEY:
                addHockeyActions(ctx, actionTypes);
                break;
            case FIELD_HOCKEY:
                addFieldHockeyActions(ctx, actionTypes);
                break;
            case ROLLER_HOCKEY:
                addRollerHockeyActions(ctx, actionTypes);
                break;
            case AMERICAN_FOOTBALL:
                addFootballActions(ctx, actionTypes);
                break;
            case WRESTLING:
                addWrestlingActions(ctx, actionTypes);
                break;
            case GYMNASTIC:
                addGymnasticActions(ctx, actionTypes);
                break;
            case LACROSSE:
                addLacrosseActions(ctx, actionTypes);
                break;
            case BASEBALL:
                addBaseballActions(ctx, actionTypes);
                break;
            case SNOOKER:
                addSnookerActions(ctx, actionTypes);
                break;
            case OTHER:
                addOtherActions(ctx, actionTypes);
                break;
            default:
                // A sport with no case is only logged, not thrown. The caller then gets back just
                // the two general entries, or an empty list when appendGeneralActions was false.
                Log.w(LOG_TAG, "getWhiteForType: Cannot find for type:" + sportType);
        }
        return actionTypes;
    }

    /**
     * Gives the tint resource for an action's menu icon. It returns -1 for the six card keys and
     * for rugby_penalty_try instead of the shared tint resource. For example, soccer_goal yields
     * R.color.tag_menu_tint and soccer_redcard yields -1, so callers have to check for -1 before
     * using the result as a color resource id.
     */
    public static int getMenuTint(ActionType type) {
        // Matching is by exact key string, so these keys must stay identical to the ones passed to
        // ActionType.create in the add methods. Any key not listed, including the key of a
        // getActionType placeholder, falls to the default. A null key throws NullPointerException,
        // as a string switch does in Java.
        switch (type.key) {
            case "futsal_redcard":
            case "futsal_yellowcard":
            case "soccer_redcard":
            case "soccer_yellowcard":
            case "handball_red_card":
            case "handball_yellow_card":
            case "rugby_penalty_try":
                // -1 is a marker value, not a resource id.
                return -1;
            default:
                return R.color.tag_menu_tint;
        }
    }

    /**
     * Picks the tagging line color from the card keys of soccer, futsal and handball. Red cards
     * share one color and yellow cards another. Every other key gets the default,
     * rugby_penalty_try included, even though getMenuTint groups it with the cards. Keys match
     * exactly, and a null key throws, as in getMenuTint.
     */
    public static int getLineColor(ActionType type) {
        switch (type.key) {
            case "futsal_redcard":
            case "handball_red_card":
            case "soccer_redcard":
                return R.color.tagging_line_red_card;
            case "futsal_yellowcard":
            case "handball_yellow_card":
            case "soccer_yellowcard":
                return R.color.tagging_line_yellow_card;
            default:
                return R.color.tagging_line_default;
        }
    }

    /**
     * Appends the American football entries, reached through the AMERICAN_FOOTBALL case. Most
     * sport lists end with a substitution entry; wrestling, gymnastics, snooker and OTHER do not.
     * Each substitution entry shares its title and icon with the others and differs only in key.
     */
    private static void addFootballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("football_touch_down", ctx, R.string.tagging_action_name_touchdown, R.drawable.icv_football_touchdown));
        actionTypes.add(ActionType.create("football_field_goal", ctx, R.string.tagging_action_name_field_goal, R.drawable.icv_football_field_goal));
        actionTypes.add(ActionType.create("football_big_catch", ctx, R.string.tagging_action_name_big_catch, R.drawable.icv_football_big_catch));
        actionTypes.add(ActionType.create("football_big_run", ctx, R.string.tagging_action_name_big_run, R.drawable.icv_football_big_run));
        actionTypes.add(ActionType.create("football_big_hit", ctx, R.string.tagging_action_name_big_hit, R.drawable.icv_football_big_hit));
        actionTypes.add(ActionType.create("football_kick_return", ctx, R.string.tagging_action_name_kick_return, R.drawable.icv_football_kick_return));
        actionTypes.add(ActionType.create("football_punt_return", ctx, R.string.tagging_action_name_punt_return, R.drawable.icv_football_punt_return));
        actionTypes.add(ActionType.create("football_kickoff", ctx, R.string.tagging_action_name_kickoff, R.drawable.icv_football_kick_off));
        actionTypes.add(ActionType.create("football_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends 19 baseball entries, the longest sport list. Innings are tagged only for the top and
     * bottom of the first two.
     */
    private static void addBaseballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("baseball_stolen_base", ctx, R.string.tagging_action_name_baseball_stolen_base, R.drawable.icv_baseball_stolen_base));
        actionTypes.add(ActionType.create("baseball_home_run", ctx, R.string.tagging_action_name_baseball_home_run, R.drawable.icv_baseball_home_run));
        actionTypes.add(ActionType.create("baseball_run", ctx, R.string.tagging_action_name_baseball_run, R.drawable.icv_baseball_run));
        actionTypes.add(ActionType.create("baseball_single", ctx, R.string.tagging_action_name_baseball_single, R.drawable.icv_baseball_single));
        actionTypes.add(ActionType.create("baseball_hit", ctx, R.string.tagging_action_name_baseball_hit, R.drawable.icv_baseball_hit));
        actionTypes.add(ActionType.create("baseball_double", ctx, R.string.tagging_action_name_baseball_double, R.drawable.icv_baseball_double));
        actionTypes.add(ActionType.create("baseball_tripple", ctx, R.string.tagging_action_name_baseball_triple, R.drawable.icv_baseball_triple));
        actionTypes.add(ActionType.create("baseball_strikeout", ctx, R.string.tagging_action_name_baseball_strikeout, R.drawable.icv_baseball_strikeout));
        actionTypes.add(ActionType.create("baseball_popout", ctx, R.string.tagging_action_name_baseball_popout, R.drawable.icv_baseball_popout));
        actionTypes.add(ActionType.create("baseball_ground_out", ctx, R.string.tagging_action_name_baseball_groundout, R.drawable.icv_baseball_ground_out));
        actionTypes.add(ActionType.create("baseball_fly_out", ctx, R.string.tagging_action_name_baseball_flyout, R.drawable.icv_baseball_fly_out));
        actionTypes.add(ActionType.create("baseball_double_play", ctx, R.string.tagging_action_name_baseball_double_play, R.drawable.icv_baseball_double_play));
        actionTypes.add(ActionType.create("baseball_triple_play", ctx, R.string.tagging_action_name_baseball_triple_play, R.drawable.icv_baseball_triple_play));
        actionTypes.add(ActionType.create("baseball_walk", ctx, R.string.tagging_action_name_baseball_walk, R.drawable.icv_baseball_walk));
        actionTypes.add(ActionType.create("baseball_top_1st", ctx, R.string.tagging_action_name_baseball_top_1st, R.drawable.icv_baseball_top_1_st));
        actionTypes.add(ActionType.create("baseball_bottom_1st", ctx, R.string.tagging_action_name_baseball_bottom_1st, R.drawable.icv_baseball_bottom_1_st));
        actionTypes.add(ActionType.create("baseball_top_2nd", ctx, R.string.tagging_action_name_baseball_top_2nd, R.drawable.icv_baseball_top_2_nd));
        actionTypes.add(ActionType.create("baseball_bottom_2nd", ctx, R.string.tagging_action_name_baseball_bottom_2nd, R.drawable.icv_baseball_bottom_2_nd));
        actionTypes.add(ActionType.create("baseball_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends nine basketball entries. getActionType matches keys exactly, so a lookup of
     * basketball_momentym resolves only while the key here stays spelled as written.
     */
    private static void addBasketballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("basketball_momentym", ctx, R.string.tagging_action_name_momentum, R.drawable.icv_basketball_momentum));
        actionTypes.add(ActionType.create("basketball_dunk", ctx, R.string.tagging_action_name_dunk, R.drawable.icv_basketball_dunk));
        actionTypes.add(ActionType.create("basketball_alley_oop", ctx, R.string.tagging_action_name_alley_oop, R.drawable.icv_basketball_alley_oop));
        actionTypes.add(ActionType.create("basketball_assist", ctx, R.string.tagging_action_name_assists, R.drawable.icv_basketball_assists));
        actionTypes.add(ActionType.create("basketball_three_point", ctx, R.string.tagging_action_name_three_point, R.drawable.icv_backetball_three_point));
        actionTypes.add(ActionType.create("basketball_money_time", ctx, R.string.tagging_action_name_money_time, R.drawable.icv_backetball_money_time));
        actionTypes.add(ActionType.create("basketball_big_play", ctx, R.string.tagging_action_name_big_play, R.drawable.icv_basketball_big_play));
        actionTypes.add(ActionType.create("basketball_block", ctx, R.string.tagging_action_name_block, R.drawable.icv_basketball_block_2));
        actionTypes.add(ActionType.create("basketball_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the beach volleyball entries. They reuse the indoor volleyball titles and icons one
     * for one; only the beach_volleyball_ key prefix keeps them apart for getActionType.
     */
    private static void addBeachVolleyballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("beach_volleyball_free_ball", ctx, R.string.tagging_action_name_free_ball, R.drawable.icv_volleyball_free_ball));
        actionTypes.add(ActionType.create("beach_volleyball_side_out", ctx, R.string.tagging_action_name_side_out, R.drawable.icv_volleyball_side_out));
        actionTypes.add(ActionType.create("beach_volleyball_spike", ctx, R.string.tagging_action_name_spike, R.drawable.icv_volleyball_spike));
        actionTypes.add(ActionType.create("beach_volleyball_dig", ctx, R.string.tagging_action_name_dig, R.drawable.icv_volleyball_dig));
        actionTypes.add(ActionType.create("beach_volleyball_double", ctx, R.string.tagging_action_name_double, R.drawable.icv_volleyball_double));
        actionTypes.add(ActionType.create("beach_volleyball_mishit", ctx, R.string.tagging_action_name_mishit, R.drawable.icv_volleyball_mishit));
        actionTypes.add(ActionType.create("beach_volleyball_shank", ctx, R.string.tagging_action_name_shank, R.drawable.icv_volleyball_shank));
        actionTypes.add(ActionType.create("beach_volleyball_serve", ctx, R.string.tagging_action_name_serve, R.drawable.icv_volleyball_serve));
        actionTypes.add(ActionType.create("beach_volleyball_set_point", ctx, R.string.tagging_action_name_set_point, R.drawable.icv_volleyball_set_point));
        actionTypes.add(ActionType.create("beach_volleyball_match_point", ctx, R.string.tagging_action_name_match_point, R.drawable.icv_volleyball_match_point));
        actionTypes.add(ActionType.create("beach_volleyball_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the field hockey entries. Most keys start with field_, except field_hockey_goal and
     * field_hockey_other. The roller hockey list uses roller_ in the same pattern, so the two
     * lists never share a key.
     */
    private static void addFieldHockeyActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("field_ball_loss", ctx, R.string.tagging_action_name_ball_loss, R.drawable.icv_field_hockey_ball_loss));
        actionTypes.add(ActionType.create("field_ball_possesion", ctx, R.string.tagging_action_name_ball_possession, R.drawable.icv_field_hockey_ball_possession));
        actionTypes.add(ActionType.create("field_hockey_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_field_hockey_goal));
        actionTypes.add(ActionType.create("field_circle_penetration", ctx, R.string.tagging_action_name_circle_penetration, R.drawable.icv_field_hockey_circle_penetration));
        actionTypes.add(ActionType.create("field_interception", ctx, R.string.tagging_action_name_interception, R.drawable.icv_field_hockey_interception));
        actionTypes.add(ActionType.create("field_hockey_other", ctx, R.string.tagging_action_name_others, R.drawable.icv_field_hockey_others));
        actionTypes.add(ActionType.create("field_penalty_corner", ctx, R.string.tagging_action_name_penalty_corner, R.drawable.icv_field_hockey_penalty_corner));
        actionTypes.add(ActionType.create("field_press_fp_hc", ctx, R.string.tagging_action_name_press_fp_hc, R.drawable.icv_field_hockey_press));
        actionTypes.add(ActionType.create("field_time_penalty", ctx, R.string.tagging_action_name_time_penalty, R.drawable.icv_field_hockey_time_penalty));
        actionTypes.add(ActionType.create("field_turn_over", ctx, R.string.tagging_action_name_turn_over, R.drawable.icv_field_hockey_turn_over));
        actionTypes.add(ActionType.create("field_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the futsal entries, which reuse the soccer titles and icons in the same order under
     * futsal_ keys. Its two card keys are among those that getMenuTint and getLineColor color
     * differently.
     */
    private static void addFutsalActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("futsal_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_soccer_goal));
        actionTypes.add(ActionType.create("futsal_penalty", ctx, R.string.tagging_action_name_penalty, R.drawable.icv_soccer_penalty));
        actionTypes.add(ActionType.create("futsal_shot_on_target", ctx, R.string.tagging_action_name_shot_on_target, R.drawable.icv_soccer_shot_on_target));
        actionTypes.add(ActionType.create("futsal_yellowcard", ctx, R.string.tagging_action_name_yellow_card, R.drawable.icv_yellow_card));
        actionTypes.add(ActionType.create("futsal_redcard", ctx, R.string.tagging_action_name_red_card, R.drawable.icv_red_card));
        actionTypes.add(ActionType.create("futsal_foul", ctx, R.string.tagging_action_name_foul, R.drawable.icv_soccer_foul));
        actionTypes.add(ActionType.create("futsal_corner_kick", ctx, R.string.tagging_action_name_corner_kick, R.drawable.icv_soccer_corner_kick));
        actionTypes.add(ActionType.create("futsal_shot", ctx, R.string.tagging_action_name_shot, R.drawable.icv_soccer_shot));
        actionTypes.add(ActionType.create("futsal_free_kick", ctx, R.string.tagging_action_name_free_kick, R.drawable.icv_soccer_free_kick));
        actionTypes.add(ActionType.create("futsal_header", ctx, R.string.tagging_action_name_header, R.drawable.icv_soccer_header));
        actionTypes.add(ActionType.create("futsal_save", ctx, R.string.tagging_action_name_save, R.drawable.icv_soccer_save));
        actionTypes.add(ActionType.create("futsal_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the two game boundary entries, start then end. Both use the five-argument
     * ActionType.create, which takes an extra text resource.
     */
    private static void addGeneralActions(Context ctx, List<ActionType> actionTypes) {
        ActionType actionStart = ActionType.create("general_start", ctx, R.string.tagging_action_name_start_game, R.drawable.icv_tag_start_game, R.string.tagging_action_name_start_game_text);
        // Only general_start is flagged for notification; general_end keeps whatever setting
        // create gives it.
        actionStart.setNotification(true);
        actionTypes.add(actionStart);
        actionTypes.add(ActionType.create("general_end", ctx, R.string.tagging_action_name_end_game, R.drawable.icv_tag_end_game, R.string.tagging_action_name_end_game_text));
    }

    /**
     * Gymnastics, wrestling and the OTHER sport each get one entry with the shared wow title and
     * icon; only the key tells them apart.
     */
    private static void addGymnasticActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("gymnastic_wow", ctx, R.string.tagging_action_name_wow, R.drawable.icv_wow_tag));
    }

    /**
     * Appends nine handball entries. Its card keys contain an extra underscore (handball_red_card)
     * where soccer and futsal have none (soccer_redcard). getMenuTint and getLineColor list each
     * spelling separately.
     */
    private static void addHandballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("handball_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_handball_goal));
        actionTypes.add(ActionType.create("handball_shot_on_goal", ctx, R.string.tagging_action_name_shot_on_goal, R.drawable.icv_handball_shot_on_goal));
        actionTypes.add(ActionType.create("handball_save", ctx, R.string.tagging_action_name_save, R.drawable.icv_handball_save));
        actionTypes.add(ActionType.create("handball_foul", ctx, R.string.tagging_action_name_foul, R.drawable.icv_handball_foul));
        actionTypes.add(ActionType.create("handball_red_card", ctx, R.string.tagging_action_name_red_card, R.drawable.icv_red_card));
        actionTypes.add(ActionType.create("handball_yellow_card", ctx, R.string.tagging_action_name_yellow_card, R.drawable.icv_yellow_card));
        actionTypes.add(ActionType.create("handball_suspension", ctx, R.string.tagging_action_name_suspension, R.drawable.icv_handball_suspension));
        actionTypes.add(ActionType.create("handball_penalty_shot", ctx, R.string.tagging_action_name_penalty_shot, R.drawable.icv_handball_penalty));
        actionTypes.add(ActionType.create("handball_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the entries for the HOCKEY case. Field and roller hockey have their own lists with
     * different keys and icons.
     */
    private static void addHockeyActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("hockey_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_hockey_goal));
        actionTypes.add(ActionType.create("hockey_fight", ctx, R.string.tagging_action_name_fight, R.drawable.icv_hockey_fight));
        actionTypes.add(ActionType.create("hockey_big_hit", ctx, R.string.tagging_action_name_big_hit, R.drawable.icv_hockey_big_hit));
        actionTypes.add(ActionType.create("hockey_power_play", ctx, R.string.tagging_action_name_power_play, R.drawable.icv_hockey_powerplay));
        actionTypes.add(ActionType.create("hockey_4v4", ctx, R.string.tagging_action_name_4_v_4, R.drawable.icv_hockey_4_v_4));
        actionTypes.add(ActionType.create("hockey_shot", ctx, R.string.tagging_action_name_shot, R.drawable.icv_hockey_shot));
        actionTypes.add(ActionType.create("hockey_save", ctx, R.string.tagging_action_name_save, R.drawable.icv_hockey_save));
        actionTypes.add(ActionType.create("hockey_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the lacrosse entries. Unlike most sports, these use lacrosse-specific title
     * resources even for shot, save, goal and penalty; only substitution shares the common title.
     */
    private static void addLacrosseActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("lacrosse_clear", ctx, R.string.tagging_action_name_lacrosse_clear, R.drawable.icv_lacrosse_clear));
        actionTypes.add(ActionType.create("lacrosse_shot", ctx, R.string.tagging_action_name_lacrosse_shot, R.drawable.icv_lacrosse_shot));
        actionTypes.add(ActionType.create("lacrosse_save", ctx, R.string.tagging_action_name_lacrosse_save, R.drawable.icv_lacrosse_save));
        actionTypes.add(ActionType.create("lacrosse_goal", ctx, R.string.tagging_action_name_lacrosse_goal, R.drawable.icv_lacrosse_goal));
        actionTypes.add(ActionType.create("lacrosse_man_up", ctx, R.string.tagging_action_name_lacrosse_man_up, R.drawable.icv_lacrosse_man_up));
        actionTypes.add(ActionType.create("lacrosse_penalty", ctx, R.string.tagging_action_name_lacrosse_penalty, R.drawable.icv_lacrosse_penalty));
        actionTypes.add(ActionType.create("lacrosse_face_off", ctx, R.string.tagging_action_name_lacrosse_face_off, R.drawable.icv_lacrosse_face_off));
        actionTypes.add(ActionType.create("lacrosse_ground_ball", ctx, R.string.tagging_action_name_lacrosse_ground_ball, R.drawable.icv_lacrosse_ground_ball));
        actionTypes.add(ActionType.create("lacrosse_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * The entry list for the OTHER sport: a single wow entry.
     */
    private static void addOtherActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("other_wow", ctx, R.string.tagging_action_name_wow, R.drawable.icv_wow_tag));
    }

    /**
     * Appends the roller hockey entries. They mirror the field hockey list entry for entry, with
     * roller_ keys and roller icons.
     */
    private static void addRollerHockeyActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("roller_ball_loss", ctx, R.string.tagging_action_name_ball_loss, R.drawable.icv_roller_ball_loss));
        actionTypes.add(ActionType.create("roller_ball_possesion", ctx, R.string.tagging_action_name_ball_possession, R.drawable.icv_roller_ball_possession));
        actionTypes.add(ActionType.create("roller_hockey_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_roller_goal));
        actionTypes.add(ActionType.create("roller_circle_penetration", ctx, R.string.tagging_action_name_circle_penetration, R.drawable.icv_roller_circle_penetration));
        actionTypes.add(ActionType.create("roller_interception", ctx, R.string.tagging_action_name_interception, R.drawable.icv_roller_interception));
        actionTypes.add(ActionType.create("roller_hockey_other", ctx, R.string.tagging_action_name_others, R.drawable.icv_roller_others));
        actionTypes.add(ActionType.create("roller_penalty_corner", ctx, R.string.tagging_action_name_penalty_corner, R.drawable.icv_roller_penalty_corner));
        actionTypes.add(ActionType.create("roller_press_fp_hc", ctx, R.string.tagging_action_name_press_fp_hc, R.drawable.icv_roller_press));
        actionTypes.add(ActionType.create("roller_time_penalty", ctx, R.string.tagging_action_name_time_penalty, R.drawable.icv_roller_time_penalty));
        actionTypes.add(ActionType.create("roller_turn_over", ctx, R.string.tagging_action_name_turn_over, R.drawable.icv_roller_turn_over));
        actionTypes.add(ActionType.create("roller_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the rugby entries. rugby_penalty_try is the only non-card key for which getMenuTint
     * returns -1.
     */
    private static void addRugbyActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("rugby_break_down", ctx, R.string.tagging_action_name_break_down, R.drawable.icv_rugby_breakdown));
        actionTypes.add(ActionType.create("rugby_conversion", ctx, R.string.tagging_action_name_conversion, R.drawable.icv_rugby_conversion));
        actionTypes.add(ActionType.create("rugby_drop_goal", ctx, R.string.tagging_action_name_drop_goal, R.drawable.icv_rugby_drop_goal));
        actionTypes.add(ActionType.create("rugby_garry_owen", ctx, R.string.tagging_action_name_garry_owen, R.drawable.icv_rugby_garry_owen));
        actionTypes.add(ActionType.create("rugby_grubber", ctx, R.string.tagging_action_name_grubber, R.drawable.icv_rugby_grubber));
        actionTypes.add(ActionType.create("rugby_knock_on", ctx, R.string.tagging_action_name_knock_on, R.drawable.icv_rugby_knock_on));
        actionTypes.add(ActionType.create("rugby_maul", ctx, R.string.tagging_action_name_maul, R.drawable.icv_rugby_maul));
        actionTypes.add(ActionType.create("rugby_penalty_try", ctx, R.string.tagging_action_name_penalty_try, R.drawable.icv_rugby_penalty_try));
        actionTypes.add(ActionType.create("rugby_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends three snooker entries and no substitution entry. snooker_wow uses a snooker icon
     * instead of the shared wow icon used by wrestling, gymnastics and OTHER.
     */
    private static void addSnookerActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("snooker_wow", ctx, R.string.tagging_action_name_wow, R.drawable.icv_snooker_wow));
        actionTypes.add(ActionType.create("snooker_snooker", ctx, R.string.tagging_action_name_snooker_snooker, R.drawable.icv_snooker_snooker));
        actionTypes.add(ActionType.create("snooker_foul", ctx, R.string.tagging_action_name_foul, R.drawable.icv_snooker_foul));
    }

    /**
     * Appends the 12 soccer entries. getMenuTint and getLineColor match soccer_redcard and
     * soccer_yellowcard by key, so renaming either removes its special coloring.
     */
    private static void addSoccerActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("soccer_goal", ctx, R.string.tagging_action_name_goal, R.drawable.icv_soccer_goal));
        actionTypes.add(ActionType.create("soccer_penalty", ctx, R.string.tagging_action_name_penalty, R.drawable.icv_soccer_penalty));
        actionTypes.add(ActionType.create("soccer_shot_on_target", ctx, R.string.tagging_action_name_shot_on_target, R.drawable.icv_soccer_shot_on_target));
        actionTypes.add(ActionType.create("soccer_yellowcard", ctx, R.string.tagging_action_name_yellow_card, R.drawable.icv_yellow_card));
        actionTypes.add(ActionType.create("soccer_redcard", ctx, R.string.tagging_action_name_red_card, R.drawable.icv_red_card));
        actionTypes.add(ActionType.create("soccer_foul", ctx, R.string.tagging_action_name_foul, R.drawable.icv_soccer_foul));
        actionTypes.add(ActionType.create("soccer_corner_kick", ctx, R.string.tagging_action_name_corner_kick, R.drawable.icv_soccer_corner_kick));
        actionTypes.add(ActionType.create("soccer_shot", ctx, R.string.tagging_action_name_shot, R.drawable.icv_soccer_shot));
        actionTypes.add(ActionType.create("soccer_free_kick", ctx, R.string.tagging_action_name_free_kick, R.drawable.icv_soccer_free_kick));
        actionTypes.add(ActionType.create("soccer_header", ctx, R.string.tagging_action_name_header, R.drawable.icv_soccer_header));
        actionTypes.add(ActionType.create("soccer_save", ctx, R.string.tagging_action_name_save, R.drawable.icv_soccer_save));
        actionTypes.add(ActionType.create("soccer_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Appends the indoor volleyball entries; the beach volleyball list repeats the same titles and
     * icons under its own keys.
     */
    private static void addVolleyballActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("volleyball_free_ball", ctx, R.string.tagging_action_name_free_ball, R.drawable.icv_volleyball_free_ball));
        actionTypes.add(ActionType.create("volleyball_side_out", ctx, R.string.tagging_action_name_side_out, R.drawable.icv_volleyball_side_out));
        actionTypes.add(ActionType.create("volleyball_spike", ctx, R.string.tagging_action_name_spike, R.drawable.icv_volleyball_spike));
        actionTypes.add(ActionType.create("volleyball_dig", ctx, R.string.tagging_action_name_dig, R.drawable.icv_volleyball_dig));
        actionTypes.add(ActionType.create("volleyball_double", ctx, R.string.tagging_action_name_double, R.drawable.icv_volleyball_double));
        actionTypes.add(ActionType.create("volleyball_mishit", ctx, R.string.tagging_action_name_mishit, R.drawable.icv_volleyball_mishit));
        actionTypes.add(ActionType.create("volleyball_shank", ctx, R.string.tagging_action_name_shank, R.drawable.icv_volleyball_shank));
        actionTypes.add(ActionType.create("volleyball_serve", ctx, R.string.tagging_action_name_serve, R.drawable.icv_volleyball_serve));
        actionTypes.add(ActionType.create("volleyball_set_point", ctx, R.string.tagging_action_name_set_point, R.drawable.icv_volleyball_set_point));
        actionTypes.add(ActionType.create("volleyball_match_point", ctx, R.string.tagging_action_name_match_point, R.drawable.icv_volleyball_match_point));
        actionTypes.add(ActionType.create("volleyball_substitution", ctx, R.string.tagging_action_name_substitution, R.drawable.icv_substitution_tag));
    }

    /**
     * Tag for the warning that getActionTypesForSport logs when a sport has no case.
     */
    public static final String LOG_TAG = "a";

    /**
     * One wow entry for wrestling, as for gymnastics and OTHER.
     */
    private static void addWrestlingActions(Context ctx, List<ActionType> actionTypes) {
        actionTypes.add(ActionType.create("wrestling_wow", ctx, R.string.tagging_action_name_wow, R.drawable.icv_wow_tag));
    }

    /**
     * Looks up an action by key across all sports, whichever sport the caller is showing. The
     * first call builds the shared list with its own ctx. Later calls reuse those entries, so
     * their ctx is used only for the placeholder. A key not found, null included, gets a
     * placeholder from ActionType.create with R.string.undefined_titleId and drawable 0. The
     * placeholder is not cached, so each miss calls create again.
     */
    public static ActionType getActionType(Context ctx, String key) {
        // This first check takes no lock, so once the list exists a call costs only a volatile
        // read.
        if (actionTypes == null) {
            // Locking on the class object makes threads that arrive before the list exists build
            // it one at a time.
            synchronized (ActionTypes.class) {
                // Checked again inside the lock because another thread may have finished the build
                // while this one waited; without this check the list would be built and assigned
                // twice.
                if (actionTypes == null) {
                    // Filled completely before publishing so other threads never see a partial list
                    List<ActionType> allActionTypes = new LinkedList<>();
                    // Build order decides which entry a lookup returns when two add methods share
                    // a key, since the scan below stops at the first match. The keys added here
                    // are all distinct.
                    addGeneralActions(ctx, allActionTypes);
                    addSoccerActions(ctx, allActionTypes);
                    addBasketballActions(ctx, allActionTypes);
                    addHandballActions(ctx, allActionTypes);
                    addRugbyActions(ctx, allActionTypes);
                    addVolleyballActions(ctx, allActionTypes);
                    addBeachVolleyballActions(ctx, allActionTypes);
                    addFootballActions(ctx, allActionTypes);
                    addHockeyActions(ctx, allActionTypes);
                    addRollerHockeyActions(ctx, allActionTypes);
                    addFieldHockeyActions(ctx, allActionTypes);
                    addWrestlingActions(ctx, allActionTypes);
                    addGymnasticActions(ctx, allActionTypes);
                    addFutsalActions(ctx, allActionTypes);
                    addLacrosseActions(ctx, allActionTypes);
                    addBaseballActions(ctx, allActionTypes);
                    addSnookerActions(ctx, allActionTypes);
                    addOtherActions(ctx, allActionTypes);
                    // The only assignment to the field after class loading. Later calls see this
                    // list and never rebuild it.
                    actionTypes = allActionTypes;
                }
            }
        }
        // A linear scan in build order over 148 entries. A key from the last sport, or an unknown
        // key, is compared with every entry; other_wow, for example, matches on the 148th
        // comparison.
        for (ActionType actionType : actionTypes) {
            // Exact, case-sensitive comparison. A null key never equals a stored key, so it ends
            // at the placeholder below.
            if (actionType.key.equals(key)) {
                return actionType;
            }
        }
        // 0 takes the place of the drawable resource the other entries pass; Android never assigns
        // 0 as a resource id.
        return ActionType.create(key, ctx, R.string.undefined_titleId, 0);
    }

}
