/*
 * Shows club invitations in a RecyclerView, with one row per club, or a single empty-state row
 * when the list holds no clubs. bindClubItem picks each row's look from the club's status. Join
 * and decline taps pass the club and its current adapter position to a ClubActionListener. Joined
 * club IDs are kept in joinedClubs so repeated join taps are ignored until removeJoinedClub drops
 * the entry. A decline tap removes the club from the adapter's list straight away.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sharing.DrawableResources;
import app.util.ValidationUtils;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ClubsInviteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ClubsInviteRecyclerViewAdapter.class.getSimpleName();

    /**
     * This is the list returned by ClubList.getClubs. Decline taps remove entries from it
     * directly, so it has to support remove.
     */
    private final List<Club> clubs;
    /**
     * If this is null, every click handler does nothing.
     */
    private final ClubActionListener listener;
    /**
     * Keyed by club ID, these are the clubs whose join has already gone to the listener. Only
     * removeJoinedClub takes entries out.
     */
    private final HashMap<String, Club> joinedClubs = new HashMap<>();

    public ClubsInviteRecyclerViewAdapter(ClubActionListener listener, ClubList clubList) {
        this.clubs = clubList.getClubs();
        this.listener = listener;
    }

    private void bindEmptyState(final EmptyClubsHolder holder) {

    }

    /**
     * Sets the name and logo, then chooses the row state from the status. JOINED shows the
     * approved label. PENDING shows the pending label. OTHER and REJECTED show the join and
     * decline buttons with the divider between them. Holders are recycled, so the two
     * non-actionable states clear the listeners; otherwise a handler bound for an earlier club
     * could stay attached.
     */
    private void bindClubItem(final DefaultItemHolder holder, final Club club) {
        holder.clubName.setText(club.getName());
        loadLogo(holder.clubLogo, club.getLogoUrl());

        switch (club.getStatus()) {
            case JOINED:
                holder.joinClub.setOnClickListener(null);
                holder.declineClub.setOnClickListener(null);

                holder.pendingLabel.setText(R.string.club_invitation_approved);
                holder.pendingLabel.setVisibility(View.VISIBLE);
                holder.lineDividerVertical.setVisibility(View.GONE);
                holder.declineClub.setVisibility(View.GONE);
                holder.joinClub.setVisibility(View.GONE);

                break;
            case PENDING:
                showPendingState(holder);
                break;
            case OTHER:
            case REJECTED:
                holder.pendingLabel.setVisibility(View.GONE);
                holder.joinClub.setVisibility(View.VISIBLE);
                holder.lineDividerVertical.setVisibility(View.VISIBLE);
                holder.declineClub.setVisibility(View.VISIBLE);

                holder.joinClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read at tap time because earlier removals can shift
                            // rows after bind. NO_POSITION means the row currently has no adapter
                            // position, and the tap is only logged.
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                // The club is read again at the current position instead of using
                                // the one captured at bind, so it matches the row after any shift.
                                final Club club = clubs.get(position);
                                // Example: if two taps on the same club both reach this point, the
                                // first stores the ID and notifies the listener, and the second
                                // finds the ID and only logs a warning.
                                if (!joinedClubs.containsKey(club.getClubID())) {
                                    joinedClubs.put(club.getClubID(), club);
                                    listener.onJoinClicked(club, position);
                                    // The row switches to pending at once, without waiting for any
                                    // outcome from the listener, and this also detaches both click
                                    // handlers.
                                    showPendingState(holder);
                                } else {
                                    Log.w(TAG, "Multiple click on join request; Club already added");
                                }
                            } else {
                                Log.v(TAG, "Adapter position:" + String.valueOf(position));
                            }
                        }
                    }
                });

                holder.declineClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                final Club club = clubs.get(position);
                                listener.onDeclineClicked(club, position);
                                // The listener gets the club and its position before the club
                                // leaves the list. If the last club is declined, getItemCount
                                // returns 1 and the empty-state row is inserted in its place.
                                notifyItemRemoved(position);
                                clubs.remove(position);
                                if (clubs.isEmpty()) {
                                    notifyItemInserted(0);
                                }
                            } else {
                                Log.v(TAG, "Adapter position:" + String.valueOf(position));
                            }
                        }
                    }
                });
                break;
            default:
                Log.e(TAG, "Undefined club status; status = " + club.getStatus());
                break;
        }

    }

    /**
     * Leaves only the pending label visible: it hides both buttons and the vertical divider and
     * drops their listeners. It is used for PENDING clubs at bind time and right after a join tap.
     */
    private void showPendingState(DefaultItemHolder holder) {
        holder.joinClub.setOnClickListener(null);
        holder.declineClub.setOnClickListener(null);

        holder.pendingLabel.setText(R.string.clubs_default_item_label_pending);
        holder.pendingLabel.setVisibility(View.VISIBLE);
        holder.lineDividerVertical.setVisibility(View.GONE);
        holder.declineClub.setVisibility(View.GONE);
        holder.joinClub.setVisibility(View.GONE);
    }

    /**
     * When the URL has visible text, Picasso loads it with the vector placeholder, resized to the
     * square clubs_layout_item_sport_type dimension and centred inside. Otherwise the placeholder
     * is set directly. It returns the view's context.
     */
    private Context loadLogo(final ImageView view, final String logoUrl) {
        final Context context = view.getContext();
        final VectorDrawableCompat placeholder = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder);
        if (ValidationUtils.hasVisibleText(logoUrl)) {
            Picasso.get().load(logoUrl)
                    .placeholder(placeholder)
                    .resizeDimen(R.dimen.clubs_layout_item_sport_type, R.dimen.clubs_layout_item_sport_type)
                    .centerInside()
                    .into(view);
        } else {
            view.setImageResource(R.drawable.icv_team_name_placeholder);
            // Cancelling stops an earlier Picasso request on this recycled view, for another
            // club's logo, from finishing later and replacing the placeholder.
            Picasso.get().cancelRequest(view);
        }
        return context;
    }

    /**
     * Dropping the ID lets a later join tap on this club reach the listener again. The full rebind
     * then redraws every row from each club's current status.
     */
    public void removeJoinedClub(Club club) {
        joinedClubs.remove(club.getClubID());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is never zero. Example: 0 clubs gives 1, the empty-state row, and 3 clubs
        // gives 3.
        return clubs.size() == 0 ? 1 : clubs.size();
    }

    // View types: 1 is a club item, 3 is the empty list view
    @Override
    public int getItemViewType(int position) {
        // Every listed status maps to 1, so only an empty list produces type 3, at position 0.
        if (clubs.isEmpty()) {
            return 3;
        } else {
            Club club = clubs.get(position);
            switch (club.getStatus()) {
                case JOINED:
                case PENDING:
                case REJECTED:
                case OTHER:
                    return 1;
            }
        }
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the current list, so a club row is bound only when the
        // list is non-empty.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 3:
                bindEmptyState((EmptyClubsHolder) holder);
                break;
            case 1:
                bindClubItem((DefaultItemHolder) holder, clubs.get(position));
                break;
            default:
                Log.e(TAG, "Can't show club item; Undefined ViewType; viewType = " + viewType);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1: {
                View itemView = inflater.inflate(R.layout.item_invite_to_club, parent, false);
                holder = new DefaultItemHolder(itemView);
                break;
            }
            case 3: {
                // The empty-state row is built from the loading-view layout, and its holder binds
                // only textMessage.
                View itemView = inflater.inflate(R.layout.layout_club_list_loading_view, parent, false);
                holder = new EmptyClubsHolder(itemView);
                break;
            }
        }
        return holder;
    }

    static class DefaultItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.line_divider_horizontal)
        View lineDividerHorizontal;
        @BindView(R.id.line_divider_vertical)
        View lineDividerVertical;
        @BindView(R.id.join_club)
        TextView joinClub;
        @BindView(R.id.decline_club)
        TextView declineClub;
        @BindView(R.id.pending_label)
        TextView pendingLabel;
        @BindView(R.id.move_layout)
        RelativeLayout moveLayout;

        DefaultItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class EmptyClubsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_message)
        TextView textMessage;

        EmptyClubsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Both callbacks receive the adapter position read at tap time. While clubs exist there is no
     * empty row, so that position is also the club's index in the list.
     */
    public interface ClubActionListener {
        void onJoinClicked(Club club, int position);

        void onDeclineClicked(Club club, int position);
    }
}
