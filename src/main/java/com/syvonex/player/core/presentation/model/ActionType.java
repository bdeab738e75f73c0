/*
 * Parcelable description of an action: a key string, a display title, a drawable id and an
 * optional seek bar text id, plus mutable enable and notification flags. The create factories
 * resolve the title from a string resource through the Context, while the drawable and seek bar
 * ids are stored as given. PossibleActionTypeValues gathers the known keys as string constants
 * grouped by sport, though the constructors accept any key string. writeToParcel and the Parcel
 * constructor carry all six fields in the same order, and CREATOR rebuilds instances from a
 * parcel.
 */
package com.syvonex.player.core.presentation.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionType implements Parcelable {

	/**
	 * Marks an absent seek bar text; the three-argument constructor stores it, so getSeekBarText
	 * returns -1 for actions made that way.
	 */
	public static final int NOT_DEFINED_VALUE = -1;
	public final String key;
	public final String title;
	public final int drawable;
	public final int seekBarText;
	/**
	 * The only state that can change after construction; new actions start enabled and without
	 * notification, and both flags survive parcelling.
	 */
	private boolean enable = true;
	private boolean notification = false;

	/**
	 * Leaves seekBarText at NOT_DEFINED_VALUE; use the four-argument form when a seek bar text
	 * applies.
	 */
	public ActionType(String key, String title, int drawable) {
		this.key = key;
		this.title = title;
		this.drawable = drawable;
		this.seekBarText = NOT_DEFINED_VALUE;
	}

	public ActionType(String key, String title, int drawable, int seekBarText) {

		this.key = key;
		this.title = title;
		this.drawable = drawable;
		this.seekBarText = seekBarText;

	}

	/**
	 * Resolves the title text once through context.getString, so the stored title keeps the
	 * wording of the configuration active at that moment and does not follow later locale changes;
	 * the drawable id passes through unchanged.
	 */
	public static ActionType create(String key, Context context, int titleResourceId, int drawable) {
		return new ActionType(key, context.getString(titleResourceId), drawable);
	}

	/**
	 * Only the title is resolved here; seekBarTextId is stored in seekBarText as the raw id passed
	 * in, unlike the title.
	 */
	public static ActionType create(String key, Context context, int titleResourceId, int drawable, int seekBarTextId) {
		return new ActionType(key, context.getString(titleResourceId), drawable, seekBarTextId);
	}

	/**
	 * Its members are compile-time constant strings, so code that refers to them has the value
	 * inlined, and changing a value takes effect only once those callers are recompiled.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PossibleActionTypeValues {

		/**
		 * Each value is a lowercase sport prefix followed by the event, so the same event stays
		 * distinct across sports, e.g. soccer_goal and futsal_goal.
		 */
		String GENERAL_END = "general_end";
		String GENERAL_START = "general_start";

		String SNOOKER_WOW = "snooker_wow";
		String SNOOKER_FOUL = "snooker_foul";
		String SNOOKER_SNOOKER = "snooker_snooker";

		String WRESTLING_WOW = "wrestling_wow";

		String RUGBY_MAUL = "rugby_maul";
		String RUGBY_KNOCK_ON = "rugby_knock_on";
		String RUGBY_GRUBBER = "rugby_grubber";
		String RUGBY_GARRY_OWEN = "rugby_garry_owen";
		String RUGBY_DROP_GOAL = "rugby_drop_goal";
		String RUGBY_SUBSTITUTION = "rugby_substitution";
		String RUGBY_PENALTY_TRY = "rugby_penalty_try";
		String RUGBY_BREAK_DOWN = "rugby_break_down";
		String RUGBY_CONVERSION = "rugby_conversion";

		/**
		 * Roller hockey values use the shorter roller_ prefix, e.g. ROLLER_HOCKEY_BALL_LOSS is
		 * roller_ball_loss, except the other and goal keys, which keep roller_hockey_; do not
		 * build keys from constant names.
		 */
		String ROLLER_HOCKEY_BALL_LOSS = "roller_ball_loss";
		String ROLLER_HOCKEY_BALL_POSSESION = "roller_ball_possesion";
		String ROLLER_HOCKEY_CIRCLE_PENETRATION = "roller_circle_penetration";
		String ROLLER_HOCKEY_OTHER = "roller_hockey_other";
		String ROLLER_HOCKEY_PENALTY_CORNER = "roller_penalty_corner";
		String ROLLER_HOCKEY_PRESS_FP_HC = "roller_press_fp_hc";
		String ROLLER_HOCKEY_SUBSTITUTION = "roller_substitution";
		String ROLLER_HOCKEY_TIME_PENALTY = "roller_time_penalty";
		String ROLLER_HOCKEY_TURN_OVER = "roller_turn_over";
		String ROLLER_HOCKEY_GOAL = "roller_hockey_goal";
		String ROLLER_HOCKEY_INTERCEPTION = "roller_interception";

		/**
		 * Field hockey mirrors the eleven roller hockey events with a field_ prefix, again keeping
		 * field_hockey_ only for the other and goal keys.
		 */
		String FIELD_HOCKEY_BALL_LOSS = "field_ball_loss";
		String FIELD_HOCKEY_BALL_POSSESION = "field_ball_possesion";
		String FIELD_HOCKEY_CIRCLE_PENETRATION = "field_circle_penetration";
		String FIELD_HOCKEY_OTHER = "field_hockey_other";
		String FIELD_HOCKEY_PENALTY_CORNER = "field_penalty_corner";
		String FIELD_HOCKEY_PRESS_FP_HC = "field_press_fp_hc";
		String FIELD_HOCKEY_SUBSTITUTION = "field_substitution";
		String FIELD_HOCKEY_TIME_PENALTY = "field_time_penalty";
		String FIELD_HOCKEY_TURN_OVER = "field_turn_over";
		String FIELD_HOCKEY_GOAL = "field_hockey_goal";
		String FIELD_HOCKEY_INTERCEPTION = "field_interception";

		String HANDBALL_FOUL = "handball_foul";
		String HANDBALL_GOAL = "handball_goal";
		String HANDBALL_PENALTY_SHOT = "handball_penalty_shot";
		String HANDBALL_RED_CARD = "handball_red_card";
		String HANDBALL_SAVE = "handball_save";
		String HANDBALL_SHOT_ON_GOAL = "handball_shot_on_goal";
		String HANDBALL_SUBSTITUTION = "handball_substitution";
		String HANDBALL_SUSPESION = "handball_suspension";
		String HANDBALL_YELLOW_CARD = "handball_yellow_card";

		/**
		 * Futsal repeats the twelve soccer events, from corner_kick to yellowcard, under its own
		 * prefix.
		 */
		String FUTSAL_CORNER_KICK = "futsal_corner_kick";
		String FUTSAL_FOUL = "futsal_foul";
		String FUTSAL_FREE_KICK = "futsal_free_kick";
		String FUTSAL_GOAL = "futsal_goal";
		String FUTSAL_HEADER = "futsal_header";
		String FUTSAL_PENALTY = "futsal_penalty";
		String FUTSAL_REDCARD = "futsal_redcard";
		String FUTSAL_SAVE = "futsal_save";
		String FUTSAL_SHOT = "futsal_shot";
		String FUTSAL_SHOT_ON_TARGET = "futsal_shot_on_target";
		String FUTSAL_SUBSTITUTION = "futsal_substitution";
		String FUTSAL_YELLOWCARD = "futsal_yellowcard";

		/**
		 * Beach volleyball and volleyball share the same eleven events, distinguished only by
		 * prefix, e.g. beach_volleyball_dig and volleyball_dig.
		 */
		String BEACH_VOLLEYBALL_DIG = "beach_volleyball_dig";
		String BEACH_VOLLEYBALL_DOUBLE = "beach_volleyball_double";
		String BEACH_VOLLEYBALL_FREE_BALL = "beach_volleyball_free_ball";
		String BEACH_VOLLEYBALL_MATCH_POINT = "beach_volleyball_match_point";
		String BEACH_VOLLEYBALL_MISHIT = "beach_volleyball_mishit";
		String BEACH_VOLLEYBALL_SERVE = "beach_volleyball_serve";
		String BEACH_VOLLEYBALL_SET_POINT = "beach_volleyball_set_point";
		String BEACH_VOLLEYBALL_SHANK = "beach_volleyball_shank";
		String BEACH_VOLLEYBALL_SIDE_OUT = "beach_volleyball_side_out";
		String BEACH_VOLLEYBALL_SPIKE = "beach_volleyball_spike";
		String BEACH_VOLLEYBALL_SUBSTITUTION = "beach_volleyball_substitution";

		String VOLLEYBALL_DIG = "volleyball_dig";
		String VOLLEYBALL_DOUBLE = "volleyball_double";
		String VOLLEYBALL_FREE_BALL = "volleyball_free_ball";
		String VOLLEYBALL_MATCH_POINT = "volleyball_match_point";
		String VOLLEYBALL_MISHIT = "volleyball_mishit";
		String VOLLEYBALL_SERVE = "volleyball_serve";
		String VOLLEYBALL_SET_POINT = "volleyball_set_point";
		String VOLLEYBALL_SHANK = "volleyball_shank";
		String VOLLEYBALL_SIDE_OUT = "volleyball_side_out";
		String VOLLEYBALL_SPIKE = "volleyball_spike";
		String VOLLEYBALL_SUBSTITUTION = "volleyball_substitution";

		String SOCCER_CORNER_KICK = "soccer_corner_kick";
		String SOCCER_FOUL = "soccer_foul";
		String SOCCER_FREE_KICK = "soccer_free_kick";
		String SOCCER_GOAL = "soccer_goal";
		String SOCCER_HEADER = "soccer_header";
		String SOCCER_PENALTY = "soccer_penalty";
		String SOCCER_REDCARD = "soccer_redcard";
		String SOCCER_SAVE = "soccer_save";
		String SOCCER_SHOT = "soccer_shot";
		String SOCCER_SHOT_ON_TARGET = "soccer_shot_on_target";
		String SOCCER_SUBSTITUTION = "soccer_substitution";
		String SOCCER_YELLOWCARD = "soccer_yellowcard";

		String LACROSSE_CLEAR = "lacrosse_clear";
		String LACROSSE_FACE_OFF = "lacrosse_face_off";
		String LACROSSE_GOAL = "lacrosse_goal";
		String LACROSSE_GROUND_BALL = "lacrosse_ground_ball";
		String LACROSSE_MAN_UP = "lacrosse_man_up";
		String LACROSSE_PENALTY = "lacrosse_penalty";
		String LACROSSE_SAVE = "lacrosse_save";
		String LACROSSE_SHOT = "lacrosse_shot";
		String LACROSSE_SUBSTITUTION = "lacrosse_substitution";

		String HOCKEY_4V4 = "hockey_4v4";
		String HOCKEY_BIG_HIT = "hockey_big_hit";
		String HOCKEY_FIGHT = "hockey_fight";
		String HOCKEY_GOAL = "hockey_goal";
		String HOCKEY_POWER_PLAY = "hockey_power_play";
		String HOCKEY_SAVE = "hockey_save";
		String HOCKEY_SHOT = "hockey_shot";
		String HOCKEY_SUBSTITUTION = "hockey_substitution";

		String FOOTBALL_BIG_CATCH = "football_big_catch";
		String FOOTBALL_BIG_HIT = "football_big_hit";
		String FOOTBALL_BIG_RUN = "football_big_run";
		String FOOTBALL_FIELD_GOAL = "football_field_goal";
		String FOOTBALL_KICKOFF = "football_kickoff";
		String FOOTBALL_KICK_RETURN = "football_kick_return";
		String FOOTBALL_PUNT_RETURN = "football_punt_return";
		String FOOTBALL_SUBSTITUTION = "football_substitution";
		String FOOTBALL_TOUCH_DOWN = "football_touch_down";

		String BASKETBALL_ALLEY_OOP = "basketball_alley_oop";
		String BASKETBALL_ASSIST = "basketball_assist";
		String BASKETBALL_BIG_PLAY = "basketball_big_play";
		String BASKETBALL_BLOCK = "basketball_block";
		String BASKETBALL_DUNK = "basketball_dunk";
		String BASKETBALL_MOMENTYM = "basketball_momentym";
		String BASKETBALL_MONEY_TIME = "basketball_money_time";
		String BASKETBALL_SUBSTITUTION = "basketball_substitution";
		String BASKETBALL_THREE_POINT = "basketball_three_point";

		/**
		 * Baseball keys mix inning markers for the top and bottom of the first and second innings
		 * with play results.
		 */
		String BASEBALL_SINGLE = "baseball_single";
		// bottom 1
		String BASEBALL_BOTTOM_1ST = "baseball_bottom_1st";
		// bottom 2
		String BASEBALL_BOTTOM_2ND = "baseball_bottom_2nd";
		String BASEBALL_DOUBLE = "baseball_double";
		String BASEBALL_DOUBLE_PLAY = "baseball_double_play";
		String BASEBALL_FLY_OUT = "baseball_fly_out";
		String BASEBALL_GROUND_OUT = "baseball_ground_out";
		String BASEBALL_HIT = "baseball_hit";
		String BASEBALL_HOME_RUN = "baseball_home_run";

		String BASEBALL_POPOUT = "baseball_popout";
		String BASEBALL_RUN = "baseball_run";
		String BASEBALL_STOLEN_BASE = "baseball_stolen_base";
		String BASEBALL_STRIKEOUT = "baseball_strikeout";
		String BASEBALL_SUBSTITUTION = "baseball_substitution";
		String BASEBALL_TOP_1ST = "baseball_top_1st";
		String BASEBALL_TOP_2ND = "baseball_top_2nd";

		String BASEBALL_TRIPLE_PLAY = "baseball_triple_play";
		String BASEBALL_TRIPPLE = "baseball_tripple";
		String BASEBALL_WALK = "baseball_walk";

		String OTHER_WOW = "other_wow";
		String GYMNASTIC_WOW = "gymnastic_wow";



	}


	/**
	 * Returns NOT_DEFINED_VALUE (-1) when no seek bar text was given, so check for it before
	 * treating the value as a resource id.
	 */
	public int getSeekBarText() {
		return seekBarText;
	}

	/**
	 * Zero because the parcel holds only strings, ints and bytes, no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	/**
	 * Order must match the Parcel constructor exactly: key, title, drawable, seekBarText, then
	 * enable and notification as one byte each, 1 for true and 0 for false.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.title);
		dest.writeInt(this.drawable);
		dest.writeInt(this.seekBarText);
		dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
		dest.writeByte(this.notification ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads back in the writeToParcel order; any nonzero byte counts as true, so a written 1
	 * restores an enabled action.
	 */
	protected ActionType(Parcel in) {
		this.key = in.readString();
		this.title = in.readString();
		this.drawable = in.readInt();
		this.seekBarText = in.readInt();
		this.enable = in.readByte() != 0;
		this.notification = in.readByte() != 0;
	}

	/**
	 * Required by Parcelable for unmarshalling; newArray only allocates an empty typed array of
	 * the given size.
	 */
	public static final Creator<ActionType> CREATOR = new Creator<ActionType>() {
		@Override public ActionType createFromParcel(Parcel source) {
			return new ActionType(source);
		}

		@Override public ActionType[] newArray(int size) {
			return new ActionType[size];
		}
	};
}
