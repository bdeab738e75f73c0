package com.syvonex.player.ui.feed.personal_highlight.viewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/** Binds the views of one event card of the player highlights feed (feed_layout_player_highlight_card); every view is required. */
public class PlayerHighlightsVerticalRecyclerViewAdapter$PlayerHighlightHolder_ViewBinding implements Unbinder {
    private PlayerHighlightsVerticalRecyclerViewAdapter.PlayerHighlightHolder target;

    public PlayerHighlightsVerticalRecyclerViewAdapter$PlayerHighlightHolder_ViewBinding(PlayerHighlightsVerticalRecyclerViewAdapter.PlayerHighlightHolder target, View source) {
        this.target = target;

        target.horizontalList = Utils.findRequiredViewAsType(source, R.id.horizontal_list, "field 'horizontalList'", RecyclerView.class);
        target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
        target.clubLogoImage = Utils.findRequiredViewAsType(source, R.id.club_logo_image, "field 'clubLogoImage'", ImageView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
        target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
        target.scoreDivider = Utils.findRequiredViewAsType(source, R.id.score_divider, "field 'scoreDivider'", TextView.class);
        target.firstTeamScore = Utils.findRequiredViewAsType(source, R.id.first_team_score, "field 'firstTeamScore'", TextView.class);
        target.secondTeamScore = Utils.findRequiredViewAsType(source, R.id.second_team_score, "field 'secondTeamScore'", TextView.class);
        target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
        target.firstTeamLogo = Utils.findRequiredViewAsType(source, R.id.first_team_logo, "field 'firstTeamLogo'", ImageView.class);
        target.firstTeamName = Utils.findRequiredViewAsType(source, R.id.first_team_name, "field 'firstTeamName'", TextView.class);
        target.secondTeamLogo = Utils.findRequiredViewAsType(source, R.id.second_team_logo, "field 'secondTeamLogo'", ImageView.class);
        target.secondTeamName = Utils.findRequiredViewAsType(source, R.id.second_team_name, "field 'secondTeamName'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayerHighlightsVerticalRecyclerViewAdapter.PlayerHighlightHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
