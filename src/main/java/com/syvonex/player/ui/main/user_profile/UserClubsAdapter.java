/*
 * Feeds a RecyclerView with the user's clubs as one flat list: admin clubs first, then joined
 * clubs, then, only when there are pending or rejected requests, a title row followed by those
 * requests. Every position calculation works from the current sizes of the three lists, so they
 * all have to agree on this order and on the single title row. Creating and binding rows share
 * integer view-type codes that select one of four holder classes. Per-club state is kept in maps
 * keyed by club id: clubs marked as in progress, cached logo URLs and pending member counts.
 * Changes to these maps refresh only the affected row.
 */
package com.syvonex.player.ui.main.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.ui.splash.AboutActivity;
import com.syvonex.player.view.VisibilityAdapter;

import app.sharing.DrawableResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.ValidationUtils;

/**
 * Row layout example with 2 admin, 3 joined and 2 pending clubs: positions 0-1 are admin rows, 2-4
 * joined rows, 5 the title, and 6-7 pending rows, 8 rows in all.
 */
public class UserClubsAdapter extends VisibilityAdapter<RecyclerView.ViewHolder> {

    public static final String TAG = UserClubsAdapter.class.getSimpleName();

    /**
     * Listener for actions under club actions
     */
    public interface ClubActionListener {
        /**
         * Click listener for whole club item
         *
         * @param club which value was clicked
         */
        void onClubClicked(Club club);

        /**
         * Click listener for leave button
         *
         * @param club which value was clicked
         */
        void onLeaveClicked(Club club);
    }

    /**
     * ViewHolder for Admin Club
     */
    public static class AdminClubViewHolder extends RecyclerView.ViewHolder {
        public final TextView clubName;
        public final TextView userStatus;
        public final ImageView clubLogo;
        public final TextView notificationCount;
        /**
         * The tap target of an admin row; tapping it passes the club to onClubClicked.
         */
        public final ViewGroup moveLayout;

        /**
         * Creates holder for admin clubs
         *
         * @param parent view group
         */
        public AdminClubViewHolder(ViewGroup parent) {
            // The row is inflated without attaching it to the parent, because the RecyclerView
            // attaches it itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_club, parent, false));
            this.clubName = itemView.findViewById(R.id.club_name);
            this.userStatus = itemView.findViewById(R.id.user_status);
            this.clubLogo = itemView.findViewById(R.id.clubLogo);
            this.notificationCount = itemView.findViewById(R.id.count_of_notifications);
            this.moveLayout = itemView.findViewById(R.id.move_layout);
        }
    }

    /**
     * ViewHolder for pending or rejected club requests
     */
    public class PersonalViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are package-private and not final because the binding class assigns them
         * from outside and sets them back to null on unbind.
         */
        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.request_status)
        TextView requestStatus;

        /**
         * Creates holder for club requests
         *
         * @param parent view group
         */
        public PersonalViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_notification, parent, false));
            // Fills the annotated fields through the matching binding class, which throws if the
            // layout lacks any of the four ids.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * ViewHolder for join member
     */
    public static class ClubMemberViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.leave_action)
        Button leaveAction;

        /**
         * Creates holder for joined clubs
         *
         * @param parent view group
         */
        public ClubMemberViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_club, parent, false));
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * ViewHolder for section title
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        /**
         * The count lives in the holder, so a recycled title holder keeps its count for the next
         * title it shows.
         */
        private int tapCount;

        /**
         * Creates holder for section title
         *
         * @param parent view group
         */
        public TitleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_title, parent, false));
            title = itemView.findViewById(R.id.title);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTitleTapped();
                }
            });
            tapCount = 0;
        }

        // Opens the about screen after repeated taps on the title
        void onTitleTapped() {
            // The check runs before the increment, so the sixth tap opens the screen. Taps one to
            // five raise the count to 5; the sixth finds 5, resets it to 0 and then increments it
            // to 1. After that, each further opening needs five more taps.
            if (tapCount == 5) {
                Context context = itemView.getContext();
                context.startActivity(new Intent(context, AboutActivity.class));
                tapCount = 0;
            }
            tapCount = tapCount + 1;
        }
    }

    /**
     * May be null; the admin click handler then does nothing and the leave handler only logs.
     */
    private final ClubActionListener listener;
    private final Handler handler;

    private Context context;
    private List<Club> joinedClubs;
    private List<Club> adminClubs;
    private List<Club> pendingClubs;

    /**
     * Loaded on the first logo request and reused for every row after that.
     */
    private androidx.vectordrawable.graphics.drawable.VectorDrawableCompat placeholderDrawable;
    private RequestManager glideManager;

    /**
     * Clubs marked as being processed by addClub, keyed by club id. While an id is present, that
     * club's leave button ignores taps. Only the keys are read here.
     */
    private final HashMap<String, Club> clubsById = new HashMap<>();

    /**
     * Logo URLs of clubs looked up by id for pending rows, filled on the first lookup of each id.
     */
    private final Map<String, String> logoUrlsById = new HashMap<>();

    /**
     * Pending member count per admin club id. An absent, zero or negative count hides that club's
     * badge.
     */
    private Map<String,Integer> pendingCounts = new HashMap<>();


    /**
     * Creates adapter for user clubs
     *
     * @param context       of the adapter
     * @param joinedClubs   clubs the user joined
     * @param adminClubs    clubs the user administers
     * @param pendingClubs  clubs with pending or rejected requests
     * @param clickListener to handle club clicks
     */
    public UserClubsAdapter(Context context, List<Club> joinedClubs, List<Club> adminClubs, List<Club> pendingClubs, ClubActionListener clickListener) {

        // Every position method calls size() on the three lists, so null lists are rejected before
        // they are stored.
        AppUtils.checkNotNull(joinedClubs, "List of notifications can not be null");
        AppUtils.checkNotNull(joinedClubs, "List of clubs can not be null");
        AppUtils.checkNotNull(adminClubs, "List of admin clubs can not be null");
        AppUtils.checkNotNull(pendingClubs, "List of pending clubs can not be null");
        this.pendingClubs = pendingClubs;
        this.joinedClubs = joinedClubs;
        this.adminClubs = adminClubs;
        this.listener = clickListener;
        this.context = context;
        this.handler = new Handler();
        // Ties the logo requests to the lifecycle of the given context.
        this.glideManager = Glide.with(context);
    }

    /**
     * Loads logo to image view, or shows the placeholder if there is no url
     *
     * @param imageView to display logo url
     * @param url       of the logo
     * @return context of the image view
     */
    private Context loadClubLogo(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Loaded lazily because it needs a context, which is taken from the first image view
        // passed in.
        if (placeholderDrawable == null) {
            placeholderDrawable = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder);

        }

        // Clearing first cancels an earlier request on a recycled view, so an image that arrives
        // late cannot land in the wrong row.
        glideManager.clear(imageView);

        if (ValidationUtils.hasVisibleText(url)) {

            // The same dimension is used for width and height, so the logo is decoded to fit that
            // square. RESOURCE caching keeps the resized result on disk, and centerInside fits the
            // whole logo without cropping.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderDrawable)
                    .override(context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type), context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type))
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerInside();

            glideManager.load(url)
                    .apply(options)
                    .into(imageView);

        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }


        // Returned so callers can resolve colors and other resources without another lookup.
        return context;
    }


    /**
     * Marks club as being processed
     *
     * @param club to add
     */
    public void addClub(Club club) {
        // Keyed by club id, so adding the same club again only replaces the entry. The row is
        // rebound only if the club is in one of the lists, which lets its leave handler see the
        // mark.
        clubsById.put(club.getClubID(), club);
        int clubIndex = indexOfClub(club.getClubID());
        if (clubIndex != -1) {
            notifyItemChanged(clubIndex);
        }
    }

    /**
     * Removes club from processing
     *
     * @param club to remove
     */
    public void removeClub(Club club) {
        // Removing a club that was never marked changes nothing in the map, but its row is still
        // rebound if it is listed.
        clubsById.remove(club.getClubID());
        int clubIndex = indexOfClub(club.getClubID());
        if (clubIndex != -1) {
            notifyItemChanged(clubIndex);
        }
    }

    /**
     * Returns club at position
     *
     * @param position to obtain value
     * @return club at position
     */
    public Club getClubAt(int position) {


        // Follows the flat order, and the position right after the joined rows is the title, which
        // returns null. With 2 admin and 3 joined clubs, position 4 gives joinedClubs[2], 5 gives
        // null, and 6 gives pendingClubs[0].
        int adminClubsCount = adminClubs.size();
        int joinedClubsCount = joinedClubs.size();

        if (position < adminClubsCount) {
            return adminClubs.get(position);
        } else if (position >= adminClubsCount && position < adminClubsCount + joinedClubsCount) {
            return joinedClubs.get(position - adminClubsCount);
        } else if (position == (adminClubsCount + joinedClubsCount)) {
            return null;
        } else {
            return pendingClubs.get(position - adminClubsCount - joinedClubsCount - 1);
        }
    }

    /**
     * Returns index of club
     *
     * @param clubId of the club to find
     * @return relative index of club
     */
    public int indexOfClub(String clubId) {

        // Returns an adapter position in the same order as getClubAt, or -1 if no list holds the
        // id. If an id appears in several lists, the admin match wins, then the joined one.
        int index;
        int baseIndex;

        for (index = 0; index < adminClubs.size(); index++) {
            if (adminClubs.get(index).getClubID().equals(clubId)) {
                return index;
            }
        }

        baseIndex = adminClubs.size();

        for (index = 0; index < joinedClubs.size(); index++) {
            if (joinedClubs.get(index).getClubID().equals(clubId)) {
                return index + baseIndex;
            }
        }

        baseIndex += joinedClubs.size();

        // Pending clubs are preceded by a title row
        if (pendingClubs.size() > 0) {
            // With 2 admin, 3 joined and one pending club, that club is found at 2 + 3 + 1 = 6.
            baseIndex += 1;
        }

        for (index = 0; index < pendingClubs.size(); index++) {
            if (pendingClubs.get(index).getClubID().equals(clubId)) {
                return index + baseIndex;
            }
        }


        return -1;
    }

    /**
     * Searches a club by clubId, returns null if not found
     *
     * @param clubId of the club to find
     * @return found club or null
     */
    public Club findClub(String clubId) {

        // Searches the lists in the same order as indexOfClub, so both methods pick the same club
        // when an id is repeated.
        for (int i = 0; i < adminClubs.size(); i++) {
            if (adminClubs.get(i).getClubID().equals(clubId)) {
                return adminClubs.get(i);
            }
        }

        for (int i = 0; i < joinedClubs.size(); i++) {
            if (joinedClubs.get(i).getClubID().equals(clubId)) {
                return joinedClubs.get(i);
            }
        }

        for (int i = 0; i < pendingClubs.size(); i++) {
            if (pendingClubs.get(i).getClubID().equals(clubId)) {
                return pendingClubs.get(i);
            }
        }


        return null;
    }

    /**
     * Sets admin clubs
     *
     * @param clubs for set
     */
    public void setAdminClubs(List<Club> clubs) {

        // Only the reference is replaced and no change notification is sent, so the rows shown
        // change only after the adapter is notified. The list must not be null, since the position
        // methods call size() on it.
        this.adminClubs = clubs;

    }

    /**
     * Sets pending clubs
     *
     * @param clubs for set
     */
    public void setPendingClubs(List<Club> clubs) {

        // Same rules as setAdminClubs. Whether the title row exists depends on this list being
        // empty or not.
        this.pendingClubs = clubs;

    }

    /**
     * Sets joined clubs
     *
     * @param clubs for set
     */
    public void setJoinedClubs(List<Club> clubs) {

        // Same rules as setAdminClubs. Joined rows are offset by the admin count, and pending rows
        // by both counts.
        this.joinedClubs = clubs;

    }

    /**
     * Updates pending users count of a club
     *
     */
    public void updatePendingCounts(ClubStatisticInfo clubStatisticInfo) {


        // An empty map means no count has been stored yet. The range below covers exactly the
        // admin rows, positions 0 to adminClubs.size() - 1, so their badges are rebound together.
        if (pendingCounts.isEmpty()) {
            //First count arrived
            pendingCounts.put(clubStatisticInfo.clubId, clubStatisticInfo.usersMetadata.pendingCount);
            //So let's update all admin clubs
            notifyItemRangeChanged(0, adminClubs.size());
        } else {

            Integer oldCount = pendingCounts.get(clubStatisticInfo.clubId);
            pendingCounts.put(clubStatisticInfo.clubId, clubStatisticInfo.usersMetadata.pendingCount);

            if (oldCount == null) {
                //There was no old count for this club
                //Let's check if we should update notification counter
                if (clubStatisticInfo.usersMetadata.pendingCount > 0) {
                    Log.d(TAG, "showMetadata: " + clubStatisticInfo.usersMetadata.pendingCount);
                    int changedClubIndex = indexOfClub(clubStatisticInfo.clubId);
                    if (changedClubIndex != -1) {
                        notifyItemChanged(changedClubIndex);
                    }
                }

            } else {

                // The row is rebound only when the stored count changes; a count of 2 followed by
                // 2 does nothing, while 2 followed by 3 rebinds that row.
                if (oldCount.intValue() != clubStatisticInfo.usersMetadata.pendingCount) {
                    int changedClubIndex = indexOfClub(clubStatisticInfo.clubId);
                    if (changedClubIndex != -1) {
                        notifyItemChanged(changedClubIndex);
                    }

                }


            }
        }


    }

    @Override
    public int getItemCount() {

        int itemCount = 0;

        // The title row is counted only when there is at least one pending club. With 2 admin, 3
        // joined and 2 pending clubs this gives 2 + 3 + 2 + 1 = 8; with no pending clubs it gives
        // 5.
        if (pendingClubs.size() == 0) {
            itemCount = joinedClubs.size() + adminClubs.size();
        } else {
            itemCount = joinedClubs.size() + adminClubs.size() + (pendingClubs.size()) + 1;
        }

        // Every count query also sets the footer: visible only when there are no rows, hidden
        // otherwise.
        setFooterVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);

        return itemCount;

    }

    @Override
    public long getItemId(int position) {
        Club club = getClubAt(position);
        // The title row gets id 0, and club rows use the hash code of their club id.
        return club == null ? 0 : club.getClubID().hashCode();
    }

    @Override
    public int getItemViewType(int position) {


        // Codes shared with onCreateViewHolder: 1 for admin, 3 for a joined club whose status is
        // JOINED, 4 for the title and 2 for pending rows. -1 is returned for a joined-list club
        // with another status or for a position past the end.
        if (position < adminClubs.size()) {
            return 1;
        } else if (position < (adminClubs.size() + joinedClubs.size())) {
            int realPos = position - adminClubs.size();
            Club club = joinedClubs.get(realPos);
            if (club.getStatus() == ClubStatus.JOINED) {
                return 3;
            }
            return -1;
        } else if (position == (adminClubs.size() + joinedClubs.size())) {
            return 4;
        } else if (position <= (adminClubs.size() + joinedClubs.size() + pendingClubs.size())) {
            return 2;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        int itemViewType = getItemViewType(position);

        if (itemViewType == 1) {

            //admin club
            final Club club = adminClubs.get(position);

            AdminClubViewHolder holder = (AdminClubViewHolder) viewHolder;
            holder.clubName.setText(club.getName());

            holder.moveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tapped view is disabled only while the listener runs, and enabled
                        // again as soon as the call returns.
                        v.setEnabled(false);
                        listener.onClubClicked(club);
                        v.setEnabled(true);
                    }

                }
            });

            // Counts come from updatePendingCounts; clubs without an entry show no badge.
            Integer count = pendingCounts.get(club.getClubID());

            if (count == null || count <= 0) {
                //There are no notifications for this club
                holder.notificationCount.setText(null);
                holder.notificationCount.setVisibility(View.INVISIBLE);
            } else {
                holder.notificationCount.setText(String.valueOf(count));
                holder.notificationCount.setVisibility(View.VISIBLE);
            }


            holder.userStatus.setText(R.string.admin);
            String url = club.getLogoUrl();
            loadClubLogo(holder.clubLogo, url);


        } else if (itemViewType == 2) {
            //personal notification
            Club club = getPendingClubAt(position);

            PersonalViewHolder holder = (PersonalViewHolder) viewHolder;

            if (club != null) {

                // Pending logos are looked up through the cache keyed by club id instead of being
                // read from the club object.
                String url = getLogoUrl(club.getClubID());
                // The returned context resolves the status colors in the switch below.
                Context context = loadClubLogo(holder.clubLogo, url);
                holder.clubName.setText(club.getName());

                ClubStatus clubStatus = club.getStatus();

                // Only PENDING and REJECTED set the status views. Any other status leaves whatever
                // a recycled row showed before.
                switch (clubStatus) {
                    case PENDING:
                        holder.requestStatus.setBackgroundResource(R.drawable.clubs_request_status_pending);
                        holder.requestStatus.setText(R.string.pending);
                        holder.requestStatus.setTextColor(context.getResources().getColor(R.color.clubs_request_pending));
                        holder.userStatus.setText(R.string.clubs_label_pending);
                        break;
                    case REJECTED:
                        holder.requestStatus.setBackgroundResource(R.drawable.clubs_request_status_denied);
                        holder.requestStatus.setText(R.string.rejected);
                        holder.requestStatus.setTextColor(context.getResources().getColor(R.color.clubs_request_denied));
                        holder.userStatus.setText(R.string.clubs_label_denied);
                        break;
                    default:
                        break;
                }

            }


        } else if (itemViewType == 3) {
            //joined member

            final Club club = joinedClubs.get(position - adminClubs.size());

            ClubMemberViewHolder mHolder = (ClubMemberViewHolder) viewHolder;
            mHolder.clubName.setText(club.getName());

            mHolder.leaveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored from the moment addClub marks this club until removeClub
                    // clears the mark. The mark is read at tap time, not at bind time.
                    if (listener != null && !clubsById.containsKey(club.getClubID())) {

                        v.setEnabled(false);

                        listener.onLeaveClicked(club);

                        v.setEnabled(true);

                    } else {
                        Log.i(TAG, " Leave club skipped; Processing");
                    }

                }
            });

            mHolder.userStatus.setText(R.string.club_member);
            String url = club.getLogoUrl();
            loadClubLogo(mHolder.clubLogo, url);


        } else if (itemViewType == 4) {
            TitleViewHolder mHolder = (TitleViewHolder) viewHolder;

            // Only the text is set here; the tap counting is handled inside the holder itself.
            mHolder.title.setText(R.string.clubs_label_requests);


        } else {
            Log.e(TAG, "Undefined itemViewType in BindViewHolder; itemViewType = " + itemViewType);
        }

    }

    /**
     * Returns pending club at position
     *
     * @param position of the item
     * @return pending club or null if there are none
     */
    private Club getPendingClubAt(int position) {
        if (pendingClubs.size() == 0) {
            return null;
        }
        //Pending clubs are preceded by the title row
        return pendingClubs.get(position - joinedClubs.size() - adminClubs.size() - 1);

    }


    private String getLogoUrl(String clubId) {
        // containsKey is used because a cached value can be null for a club without a logo URL.
        // That null is then served from the cache without searching the lists again.
        if (logoUrlsById.containsKey(clubId)) {
            return logoUrlsById.get(clubId);
        } else {
            //find the club for this id and cache its logo url

            Club club = findClub(clubId);
            if (club != null) {
                logoUrlsById.put(clubId, club.getLogoUrl());
                return club.getLogoUrl();
            } else {
                return null;
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view-type codes must match those returned by getItemViewType. Any other code is
        // logged, and null is returned instead of a holder.
        if (viewType == 1) {
            return new AdminClubViewHolder(parent);
        } else if (viewType == 2) {
            //personal notifications
            return new PersonalViewHolder(parent);
        } else if (viewType == 3) {
            //Joined holder
            return new ClubMemberViewHolder(parent);
        } else if (viewType == 4) {
            return new TitleViewHolder(parent);
        } else {
            Log.e(TAG, "Undefined itemViewType in CreateViewHolder; viewType = " + viewType);
            return null;
        }

    }
}
