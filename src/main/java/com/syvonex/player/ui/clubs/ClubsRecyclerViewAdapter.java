/*
 * Shows clubs in a RecyclerView with four row kinds: clubs the user can join or has asked to join,
 * clubs the user belongs to, clubs the user administers, and a single message row when the list is
 * empty. getItemViewType picks the kind from each club's status and admin flag. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder routes to one bind method. The club list is
 * the one held by the ClubList passed in, so changes made there show up here after the adapter is
 * notified. Join and leave taps go out through the two listeners, while pendingClubs,
 * notificationCounts, userLocation and distanceLimit hold state that the bind methods read.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;

import app.sharing.DrawableResources;

import app.util.AppUtils;
import app.util.ValidationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import di.CommonFactory;

public class ClubsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String LOG_TAG = ClubsRecyclerViewAdapter.class.getSimpleName();

    /**
     * Null until setUserLocation is called, and while it is null no distance label is shown.
     */
    private Location userLocation;
    /**
     * Cutoff in meters, compared against the rounded distance from userLocation to each club.
     */
    private int distanceLimit;
    /**
     * Reused for every distance calculation, so binding a row creates no new Location; it only
     * ever holds the coordinates of the club being bound.
     */
    private final Location customLocation = new Location("custom");

    private final RequestManager imageLoader;
    private final RequestOptions requestOptions;

    /**
     * The same list object that ClubList holds, not a copy.
     */
    private final List<Club> clubs;
    /**
     * IDs of clubs with a join request sent from this adapter. An entry blocks a second join tap
     * and any leave tap for that club until removePendingClub drops it.
     */
    private final HashMap<String, Club> pendingClubs = new HashMap<>();
    private final ClubJoinListener joinListener;
    private final UserClubsAdapter.ClubActionListener leaveListener;

    private final Drawable placeholder;

    /**
     * Pending user counts per club ID, written by updateNotificationCount and read by
     * bindAdminClub; a club with no entry shows no badge.
     */
    private Map<String,Integer> notificationCounts = new HashMap<>();

    /**
     * Receives the tapped club together with its adapter position at the moment of the tap.
     */
    public interface ClubJoinListener {
        void onJoinRequested(Club club, int position);
    }

    static class EmptyClubsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_message)
        TextView textMessage;

        EmptyClubsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    static class UserClubHolder extends RecyclerView.ViewHolder {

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

        UserClubHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once here, since every row of this kind shows the same member label.
            userStatus.setText(R.string.club_member);
        }
    }

    static class AdminClubViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.clubLogo)
        ImageView clubLogo;
        @BindView(R.id.join_club)
        ImageView joinClub;
        @BindView(R.id.count_of_notifications)
        TextView countOfNotifications;
        @BindView(R.id.move_layout)
        ViewGroup mainLayout;

        AdminClubViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class DefaultItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.line_divider)
        View lineDivider;
        @BindView(R.id.join_club)
        TextView joinClub;
        @BindView(R.id.pending_label)
        TextView pendingLabel;
        @BindView(R.id.move_layout)
        RelativeLayout moveLayout;
        @BindView(R.id.distance_label)
        TextView distanceLabel;


        DefaultItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * View types chosen by getItemViewType: ITEM_TYPE_0 for any status but JOINED, ITEM_TYPE_1 for
     * JOINED without admin rights, and ITEM_TYPE_ADMIN for JOINED with admin rights.
     */
    public static final int ITEM_TYPE_0 = 1;
    public static final int ITEM_TYPE_1 = 2;
    public static final int ITEM_TYPE_2 = 3;// empty state
    public static final int ITEM_TYPE_ADMIN = 4;

    public ClubsRecyclerViewAdapter(Context context,
                                    CommonFactory factory,
                                    ClubJoinListener listener,
                                    ClubList clubList,
                                    UserClubsAdapter.ClubActionListener leaveListener) {
        AppUtils.checkNotNull(context, "Context can't be null in ClubsRecyclerViewAdapter");
        this.clubs = clubList.getClubs();
        this.joinListener = listener;
        this.leaveListener = leaveListener;
        // Scaled by 1000 to match the meter distances compared in bindDistanceLabel, so a
        // preference value of 5 gives 5000.
        this.distanceLimit = factory.getPreferences().getNearestClubsDistance() * 1000;

        imageLoader = Glide.with(context);
        placeholder = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder);
        // One options object is shared by every logo load. It shows the placeholder while loading,
        // sizes images to the square clubs_layout_item_sport_type dimension, centers them inside,
        // and caches both the original and the transformed image on disk.
        requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .override(context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type),
                    context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside();
    }

    private void bindAdminClub(final AdminClubViewHolder adminClubViewHolder, final Club club) {
        adminClubViewHolder.clubName.setText(club.getName());
        // The whole row opens the club. The view is disabled while onClubClicked runs and enabled
        // again when it returns; nothing happens if leaveListener is null.
        adminClubViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leaveListener != null) {
                    view.setEnabled(false);
                    leaveListener.onClubClicked(club);
                    view.setEnabled(true);
                }
            }
        });

        // The badge shows only a count above zero. A zero or unknown count clears the text and
        // hides the badge with INVISIBLE, which keeps its layout space.
        Integer count = notificationCounts.get(club.getClubID());
        if (count != null && count > 0) {
            adminClubViewHolder.countOfNotifications.setText(String.valueOf(count));
            adminClubViewHolder.countOfNotifications.setVisibility(View.VISIBLE);
        } else {
            adminClubViewHolder.countOfNotifications.setText(null);
            adminClubViewHolder.countOfNotifications.setVisibility(View.INVISIBLE);
        }
        adminClubViewHolder.userStatus.setText(R.string.admin);
        String url = club.getLogoUrl();
        loadLogo(adminClubViewHolder.clubLogo, url);
    }

    private void bindEmptyState(final EmptyClubsHolder emptyClubsHolder) {
        emptyClubsHolder.textMessage.setText(R.string.clubs_list_empty_label);
    }


    /**
     * Fills a row for a club with a status other than JOINED: name, logo, an optional distance,
     * and then either a join button or a pending label.
     */
    private void bindDefaultClub(final DefaultItemHolder holder, final Club club) {
        holder.clubName.setText(club.getName());
        String logoUrl = club.getLogoUrl();

        loadLogo(holder.clubLogo, logoUrl);
        bindDistanceLabel(holder, club);

        // Only OTHER shows the join button; any other status that reaches this row is shown as
        // already requested.
        if (club.getStatus().equals(ClubStatus.OTHER) ) {
            holder.pendingLabel.setVisibility(View.GONE);
            holder.joinClub.setVisibility(View.VISIBLE);
            holder.joinClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (joinListener != null) {
                        // The club is read again by its current adapter position, because the
                        // holder may have moved or been rebound since the listener was set.
                        // NO_POSITION means the row is no longer an item, so the tap is dropped.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            Club incomingClub =  clubs.get(adapterPosition);
                            // Marking the club pending before calling the listener turns a repeat
                            // tap on the same club ID into a logged warning instead of a second
                            // request.
                            if (isNotPending(incomingClub)) {
                                addPendingClub(incomingClub);
                                joinListener.onJoinRequested(incomingClub, adapterPosition);
                                // The row switches to its pending look at once and loses its
                                // listener, without waiting for a rebind.
                                holder.pendingLabel.setVisibility(View.VISIBLE);
                                holder.joinClub.setVisibility(View.INVISIBLE);
                                holder.joinClub.setOnClickListener(null);
                            } else {
                                Log.w(LOG_TAG, "Multiple click on join request; Club already added");
                            }
                        } else {
                            Log.v(LOG_TAG,"Adapter position:"+adapterPosition);
                        }
                    }
                }
            });
        } else {
            // Clearing the listener stops a recycled holder from keeping the join action of a club
            // it showed earlier.
            holder.joinClub.setOnClickListener(null);
            holder.pendingLabel.setVisibility(View.VISIBLE);
            holder.joinClub.setVisibility(View.GONE);
        }
    }

    private void bindUserClub(UserClubHolder userClubHolder, final Club club) {
        userClubHolder.clubName.setText(club.getName());
        String logoUrl = club.getLogoUrl();

        // These are the same steps as loadLogo: the earlier request on this recycled ImageView is
        // cleared first, so a late image from another club cannot land in this row.
        imageLoader.clear(userClubHolder.clubLogo);
        if (ValidationUtils.hasVisibleText(logoUrl)) {
            imageLoader.load(logoUrl).apply(requestOptions).into(userClubHolder.clubLogo);
        } else {
            userClubHolder.clubLogo.setImageDrawable(placeholder);
        }
        // Uses the club captured at bind time. A leave is sent only for a JOINED club with no join
        // request pending, and the button stays disabled while onLeaveClicked runs.
        userClubHolder.leaveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveListener != null
                        && ClubStatus.JOINED.equals(club.getStatus())
                        && isNotPending(club)
                  ) {
                    v.setEnabled(false);
                    leaveListener.onLeaveClicked(club);
                    v.setEnabled(true);
                } else {
                    Log.i(LOG_TAG, " Leave club skipped; Processing");
                }
            }
        });
    }

    private boolean isNotPending(Club clubObj) {
        return !pendingClubs.containsKey(clubObj.getClubID());
    }

    /**
     * Cancels any load still aimed at the view, then loads the URL, or shows the placeholder at
     * once when the URL has no visible text.
     */
    private void loadLogo(ImageView imageView, String logoUrl) {
        imageLoader.clear(imageView);
        if (ValidationUtils.hasVisibleText(logoUrl)) {
            imageLoader.load(logoUrl).apply(requestOptions).into(imageView);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }

    /**
     * Shows the label only when a user location is known and the rounded distance in meters is
     * below distanceLimit. Example: with a limit of 5000, a distance of 4999.4 m rounds to 4999
     * and the label shows 4.9994 km as formatted by the string resource, while 4999.6 m rounds to
     * 5000 and the label is hidden.
     */
    private void bindDistanceLabel(DefaultItemHolder holder, Club club) {
        if (userLocation != null) {
            // Once userLocation is set, every club bound here must have a non-null location.
            customLocation.setLatitude(club.getLocation().getLatitude());
            customLocation.setLongitude(club.getLocation().getLongitude());
            float distance = userLocation.distanceTo(customLocation);
            float distanceKM = distance / 1000.0f;

            if (Math.round(distance) < distanceLimit) {
                String distanceLabel = holder
                        .distanceLabel
                        .getContext()
                        .getString(R.string.clubs_search_distance_label,
                                distanceKM);
                holder.distanceLabel.setText(distanceLabel);
                holder.distanceLabel.setVisibility(View.VISIBLE);
            } else {
                holder.distanceLabel.setVisibility(View.GONE);
            }
        } else {
            holder.distanceLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed by club ID, so adding the same club twice keeps one entry. Once removePendingClub
     * drops the ID, join and leave taps for that club work again.
     */
    public void addPendingClub(Club incomingClub) {
        pendingClubs.put(incomingClub.getClubID(), incomingClub);
    }

    public void removePendingClub(Club incomingClub) {
        pendingClubs.remove(incomingClub.getClubID());
    }

    /**
     * Linear scan that returns the position of the first club with this ID; this equals the
     * adapter position whenever the list is not empty. Returns -1 when no club has the ID.
     */
    public int indexOfClub(String clubId) {
        int count = 0;
        for (Club c:clubs
             ) {
            if (c.getClubID().equals(clubId)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Returns the first club whose ID equals clubId, or null; each club in the list needs a
     * non-null ID, since equals is called on it.
     */
    public Club findClub(String clubId) {
        for (Club c: clubs
             ) {
            if (c.getClubID().equals(clubId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Stores the new count on every call, but redraws the club's row only on a first report above
     * zero, or on a later report that differs from the stored count. Example: a first report of 0
     * is stored with no redraw, then 3 redraws the row, then 3 again does nothing.
     */
    public void updateNotificationCount(ClubStatisticInfo clubInfo) {
        Integer count = notificationCounts.get(clubInfo.clubId);
        notificationCounts.put(clubInfo.clubId, clubInfo.usersMetadata.pendingCount);
        if (count == null) {
            if (clubInfo.usersMetadata.pendingCount > 0) {
                Log.d(LOG_TAG, "showMetadata: " + clubInfo.usersMetadata.pendingCount);
                int clubIndex = indexOfClub(clubInfo.clubId);
                // A club not in the list still keeps its stored count, which is shown once that
                // club is bound.
                if (clubIndex != -1) {
                    notifyItemChanged(clubIndex);
                }
            }
        } else {
            if (count != clubInfo.usersMetadata.pendingCount) {
                int clubIndex = indexOfClub(clubInfo.clubId);
                if (clubIndex != -1) {
                    notifyItemChanged(clubIndex);
                }
            }
        }
    }

    public void setUserLocation(Location userLocation) {
        // No rows are redrawn here, so rows bound earlier keep their old distance label until they
        // are bound again.
        this.userLocation = userLocation;
    }

    public void setDistanceLimit(int distanceLimitInMeters) {
        this.distanceLimit = distanceLimitInMeters;
        // Redraws every row so that the new limit takes effect at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row: the empty-state message.
        return  clubs.size() == 0 ? 1 : clubs.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (clubs.isEmpty()) {
            return ITEM_TYPE_2;
        }
        Club club = clubs.get(position);
        // Switching on the enum needs a non-null status. JOINED splits by the admin flag, and
        // every other status counts as a joinable club.
        switch (club.getStatus()) {
            case JOINED:
                if (club.isAdmin()) {
                    return ITEM_TYPE_ADMIN;
                } else {
                    return ITEM_TYPE_1;
                }
            default:
                return ITEM_TYPE_0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so it matches the holder created for it
        // as long as the list has not changed since the last notify.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_TYPE_0:
                bindDefaultClub((DefaultItemHolder)holder, clubs.get(position));
                break;
            case ITEM_TYPE_1:
                bindUserClub((UserClubHolder)holder, clubs.get(position));
                break;
            case ITEM_TYPE_ADMIN:
                bindAdminClub((AdminClubViewHolder) holder, clubs.get(position));
                break;
            case ITEM_TYPE_2:
                bindEmptyState((EmptyClubsHolder)holder);
                break;
            default:
                Log.e(LOG_TAG, "Can't show club item; Undefined ViewType; viewType = " + itemViewType);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each type inflates its own layout without attaching it to parent, since RecyclerView
        // adds the row itself; any other viewType returns a null holder.
        switch (viewType) {
            case ITEM_TYPE_0:
                View v = inflater.inflate(R.layout.item_default_club, parent, false);
                returnHolder = new DefaultItemHolder(v);
                break;
            case ITEM_TYPE_1:
                View v1 = inflater.inflate(R.layout.item_user_club, parent, false);
                returnHolder = new UserClubHolder(v1);
                break;
            case ITEM_TYPE_ADMIN:
                View v2 = inflater.inflate(R.layout.item_my_club, parent, false);
                returnHolder = new AdminClubViewHolder(v2);
                break;
            case ITEM_TYPE_2:
                View emptyView = inflater.inflate(R.layout.layout_event_list_empty_view, parent, false);
                returnHolder = new EmptyClubsHolder(emptyView);
                break;
            default:
                break;
        }
        return returnHolder;
    }
}
