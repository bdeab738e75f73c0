/*
 * Shows clubs in a RecyclerView, one row per Club in the list handed to the constructor. Rows are
 * inflated from item_user_club into a ClubItemViewHolder, which hides the leave button and status
 * text. Binding sets the club name and loads the logo with Picasso, or shows a tinted ball
 * placeholder, and sends clicks on the row's move layout to the optional ClubSelectionListener.
 * addClubs and replaceClubs change the list in place but do not notify the RecyclerView, so the
 * caller has to signal the change itself.
 */
package com.syvonex.player.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.squareup.picasso.Picasso;

import app.sharing.DrawableResources;

import java.util.List;

import app.util.ValidationUtils;

public class UserClubsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list, not a copy. addClubs and replaceClubs mutate it, so it must
     * support addAll and clear.
     */
    private List<Club> clubs;
    private Drawable placeholderDrawable;
    private final ClubSelectionListener listener;

    /**
     * listener may be null; row clicks are then ignored.
     */
    public UserClubsAdapter(@Nullable ClubSelectionListener listener, List<Club> clubs) {
        this.listener = listener;

        this.clubs = clubs;
    }

    public void addClubs(List<Club> items) {
        // getItemCount reflects the new items at once, e.g. 3 clubs plus 2 items gives 5, but the
        // RecyclerView only redraws after the caller notifies it.
        clubs.addAll(items);
    }

    public void replaceClubs(List<Club> items) {
        clubs.clear();
        clubs.addAll(items);
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ClubItemViewHolder holder = (ClubItemViewHolder) viewHolder;
        // position must lie within 0..getItemCount()-1, or the list lookup throws.
        final Club club = clubs.get(position);
        final Context context = holder.clubLogo.getContext();

        // The placeholder is rebuilt on every bind and kept in one field shared by all rows. It
        // serves as Picasso's placeholder and as the image when there is no logo URL.
        placeholderDrawable = DrawableResources.getTintedDrawable(context, R.color.color_accent, R.drawable.soccerball_icon);

        holder.clubName.setText(club.getName());

        holder.moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // club is captured per bind, so a row reports the club it was last bound to.
                    listener.onClubSelected(club);
                }
            }
        });

        if (ValidationUtils.hasVisibleText(club.getLogoUrl())) {
            Picasso.get().load(club.getLogoUrl())
            .placeholder(placeholderDrawable)
            .resizeDimen(R.dimen.clubs_layout_item_sport_type, R.dimen.clubs_layout_item_sport_type)
            .centerCrop()
            .into(holder.clubLogo);
        } else {
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder once it has been set.
            Picasso.get().cancelRequest(holder.clubLogo);
            holder.clubLogo.setImageDrawable(placeholderDrawable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_club, parent, false);

        return new ClubItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        final ClubItemViewHolder holder = (ClubItemViewHolder) viewHolder;
        // Drops the previous club's logo from the row while the holder waits to be rebound.
        holder.clubLogo.setImageDrawable(null);
    }

    static class ClubItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_logo)
        ImageView clubLogo;

        @BindView(R.id.club_name)
        TextView clubName;

        @BindView(R.id.user_status)
        TextView userStatus;

        @BindView(R.id.leave_action)
        Button leaveAction;

        @BindView(R.id.move_layout)
        RelativeLayout moveLayout;

        ClubItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // The row layout never shows these two views in this adapter. They are hidden once,
            // after bind has filled the fields.
            leaveAction.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
        }
    }

    public interface ClubSelectionListener {
        void onClubSelected(Club club);
    }

}
