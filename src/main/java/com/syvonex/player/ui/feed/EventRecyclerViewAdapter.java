/*
 * Shows lists of sports events in a RecyclerView, one section per EventListObject, flattened into
 * one run of adapter positions with an optional footer after the last section. getItemViewType
 * maps each position to a section and a position inside it, then picks a live, vod, load-more,
 * empty or footer row from the section's label; onCreateViewHolder inflates the matching card and
 * the bind methods fill it from the Event, resolving teams through a map and loading logos with
 * Glide. Vod rows with a download id attach a DownloadCallback to the EventViewCallback manager,
 * cache its progress per event id, and detach when the row is recycled or the adapter leaves the
 * RecyclerView. Clicks reach EventActionListener through one shared listener that reads the Event
 * stored in the view's tag.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.DownloadingEvent;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.team.Team;

import app.download2.DownloadCallback;
import app.download2.EventViewCallback;
import app.events3.EventStore;
import app.sharing.DrawableResources;
import app.ui.SportTypeIcons;
import app.util.AppUtils;
import app.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Event}
 */
public class EventRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; only their distinctness matters. FAVORITE_EVENT_ID and DOWNLOADED_EVENT_ID
     * inflate the same vod card as VOD_EVENT_ID, but as separate types RecyclerView keeps their
     * recycled holders in separate pools.
     */
    private static final int LIVE_EVENT_ID = 1;
    private static final int LOAD_ID = 3;
    private static final int VOD_EVENT_ID = 4;
    private static final int EMPTY_LIST_ID = 5;
    private static final int FAVORITE_EVENT_ID = 8;
    private static final int DOWNLOADED_EVENT_ID = 9;
    private static final int FOOTER_ID = 10;

    /**
     * Application context taken in the constructor, so the adapter keeps no reference to an
     * Activity for its strings, colors and drawables.
     */
    private final Context context;
    /**
     * Team details keyed by team id; resolveTeam returns null for ids it lacks, and the bind code
     * then falls back to the Team stored on the event.
     */
    private final Map<String, Team> teamsById;
    /**
     * Adds one footer position after every section; getFooterCount turns it into 0 or 1.
     */
    private final boolean hasFooter;
    private final EventActionListener eventListener;
    /**
     * Latest download progress per event unique id, written by the download callbacks and read
     * when a vod row is bound, so a row scrolled back into view shows progress before the next
     * update arrives. In this class entries are only added or replaced, never removed.
     */
    private final Map<String, DownloadingEvent> downloadingEvents = new HashMap<>();
    private final RequestManager glide;
    private final RequestOptions logoRequestOptions;
    private final boolean showPermissions;
    /**
     * May be null; then vod rows attach no download callbacks and nothing is detached.
     */
    private EventViewCallback downloadManager;
    /**
     * Null counts as not being an admin of any event, which hides the more-options icon on live
     * rows.
     */
    private User currentUser;
    private VectorDrawableCompat teamPlaceholder;
    private VectorDrawableCompat moreIconDrawable;

    /**
     * The adapter's own list; the constructor and setSections copy the caller's sections into it,
     * while getSections returns this list itself, so changes made through that reference alter
     * what the adapter shows without any notification.
     */
    private final List<EventListObject> sections = new ArrayList<>();

    /**
     * Shared by all rows; it does nothing when there is no listener or the clicked view carries no
     * Event tag, and otherwise routes by the clicked view's id. attachClickHandlers sets both the
     * tag and this listener.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventListener == null) {
                return;
            }

            Object o = v.getTag();
            if (!(o instanceof Event)) {
                return;
            }

            Event event = (Event) o;
            switch (v.getId()) {
                case R.id.root_card_view:
                    eventListener.onEventClicked(event);
                    break;
                case R.id.more_option_icon:
                    eventListener.onMoreOptionsClicked(v, event);
                    break;
                case R.id.share:
                    eventListener.onShareClicked(event);
                    break;
                case R.id.share_whatsapp:
                    eventListener.onShareWhatsAppClicked(event);
                    break;
            }
        }
    };

    /**
     * Copies sections, so later changes to the caller's list do not reach the adapter. The
     * placeholder and more-options drawables are created once and shared by every row, and the
     * Glide manager is made from the given context rather than the application context, tying
     * image loads to that context's lifecycle when it is an Activity. Logos are scaled to a square
     * of the clubs_layout_item_sport_type dimension and fitted with centerInside.
     */
    public EventRecyclerViewAdapter(Context context, EventActionListener eventActionListener, List<EventListObject> sections, boolean hasFooter, Map<String, Team> teams, boolean showPermissions) {
        super();
        this.hasFooter = hasFooter;
        this.teamsById = teams;
        this.showPermissions = showPermissions;
        this.sections.addAll(sections);
        this.eventListener = eventActionListener;
        this.context = context.getApplicationContext();

        teamPlaceholder = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder);
        moreIconDrawable = DrawableResources.getVectorDrawable(context, R.drawable.icv_more_icon);

        glide = Glide.with(context);
        logoRequestOptions = new RequestOptions()
                .placeholder(teamPlaceholder)
                .override(context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type),
                        context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerInside();
    }

    /**
     * Searches only the first section and returns the index inside it, which is also the adapter
     * position because that section starts at position 0; returns -1 when no event has the id.
     * eventId must be non-null, and sections must not be empty, since get(0) throws otherwise.
     */
    public int indexOfEvent(String eventId) {
        List<Event> eventList = sections.get(0).getEventList();
        for (int i = 0; i < eventList.size(); i++) {
            Event e = eventList.get(i);
            if (eventId.equals(e.getUniqueId())) {
                return i;
            }
        }

        return -1;
    }

    public List<EventListObject> getSections() {
        return sections;
    }

    /**
     * Sets the manager that reports the download progress of vod events.
     *
     * @param downloadManager may be null
     */
    public void setDownloadManager(EventViewCallback downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Replaces every event with the same unique id, at most the first match in each section, and
     * notifies its adapter position.
     */
    public void updateEvent(Event event) {
        String eventId = event.getUniqueId();
        // offset is the adapter position where the current section starts, built from getSize as
        // getItemCount does. With section sizes 3 and 2 and a match at index 1 of the second
        // section, the notified position is 3 + 1 = 4.
        int offset = 0;

        for (EventListObject section : sections) {
            List<Event> eventList = section.getEventList();
            for (int i = 0; i < eventList.size(); i++) {
                Event e = eventList.get(i);
                if (eventId.equals(e.getUniqueId())) {
                    eventList.set(i, event);
                    notifyItemChanged(offset + i);
                    break;
                }
            }
            offset+= section.getSize();
        }
    }

    /**
     * Sends no change notification, so the RecyclerView keeps its current rows until the caller
     * notifies the adapter.
     */
    public void setSections(List<EventListObject> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    @Override
    public int getItemCount() {
        // Sections count by getSize, not by the size of their event list; with sizes 3 and 2 and a
        // footer this gives 6.
        int sizes = 0;
        for (EventListObject section: sections) {
            sizes+= section.getSize();
        }

        return sizes + getFooterCount();
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    /**
     * Replaces the event list of the first section whose label is the given one and animates the
     * change; when no section has that label nothing happens. Labels are compared with !=, by
     * reference.
     */
    public void updateSectionEvents(List<Event> events, EventLabel label) {
        int offset = 0;
        for (EventListObject section: sections) {
            if (section.getLabel() != label) {
                offset+= section.getSize();
                continue;
            }
            // The diff is computed against the section's current list before setEventList replaces
            // it.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new EventsDiffCallback(section.getEventList(), events));
            // Copied into a final local so the callback can use it; every position the diff
            // reports is relative to the section and is shifted by this value, so an insert at 2
            // in a section starting at 5 notifies position 7.
            final int sectionOffset = offset;

            // The new list is installed before the updates are dispatched, so rows rebound from
            // the notifications read the new events.
            section.setEventList(events);
            diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    Log.d(TAG, "onMoved: ");
                    EventRecyclerViewAdapter.this.notifyItemMoved(sectionOffset+fromPosition, sectionOffset+toPosition);
                }

                @Override
                public void onInserted(int position, int count) {
                    Log.d(TAG, "onInserted: [" + position + ", " + count + "]");
                    EventRecyclerViewAdapter.this.notifyItemRangeInserted(sectionOffset+position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    Log.d(TAG, "onRemoved: [" + position + ", " + count + "]");
                    EventRecyclerViewAdapter.this.notifyItemRangeRemoved(sectionOffset + position, count);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    Log.d(TAG, "onChanged: [" + position + ", " + count + "]");
                    EventRecyclerViewAdapter.this.notifyItemRangeChanged(sectionOffset + position, count, payload);
                }
            });
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because the footer position lies past every section:
        // sectionForPosition would return sections.size() and get(index) would throw. With sizes 3
        // and 2 and a footer, position 5 is the footer.
        if (position == getItemCount() - getFooterCount() && hasFooter) {
            return FOOTER_ID;
        }

        final int index = sectionForPosition(position);
        final int positionInSection = positionInSection(position);

        EventListObject eventListObject = sections.get(index);
        // A section with no events shows the empty row for any position inside it.
        if (eventListObject.getEventList().isEmpty()) {
            return EMPTY_LIST_ID;
        } else {
            // The slot at the section's size minus its offset is the load-more row and the slots
            // before it are events; with size 5 and offset 1, positions 0 to 3 are events and 4 is
            // the load row.
            if (positionInSection == eventListObject.getSize() - eventListObject.offset) {
                return LOAD_ID;
            }

            if (positionInSection >= 0 && positionInSection < eventListObject.getSize() - eventListObject.offset) {
                // Label checks run in this order, so FAVORITE and DOWNLOADED_VIDEOS win before the
                // upcoming test; upcoming sections get live cards and all remaining labels vod
                // cards.
                if (eventListObject.getLabel() == EventLabel.FAVORITE) {
                    return FAVORITE_EVENT_ID;
                }

                if (eventListObject.getLabel() == EventLabel.DOWNLOADED_VIDEOS) {
                    return DOWNLOADED_EVENT_ID;
                }

                if (EventStore.isUpcomingLabel(eventListObject.getLabel())) {
                    return LIVE_EVENT_ID;
                } else {
                    return VOD_EVENT_ID;
                }
            }
        }
        // Positions past the load row reach here; onCreateViewHolder has no case for -1 and
        // returns null.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty and footer rows have nothing to bind, and the footer position must not reach the
        // section lookup below.
        if (holder instanceof EmptyViewHolder || holder instanceof FooterViewHolder) {
            return;
        }

        final int index = sectionForPosition(position);
        final int positionInSection = positionInSection(position);

        EventListObject eventListObject = sections.get(index);
        if (holder instanceof LiveViewHolder) {
            Event event = eventListObject.getEventList().get(positionInSection);
            bindLiveEvent((LiveViewHolder) holder, event);
        }

        if (holder instanceof VodViewHolder) {
            Event event = eventListObject.getEventList().get(positionInSection);
            bindVodEvent((VodViewHolder) holder, event);
        }

        // The load row is bound by section index rather than event position, since it reads the
        // section's loading flag.
        if (holder instanceof LoadViewHolder) {
            bindLoadViewHolder((LoadViewHolder) holder, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching, as RecyclerView adds them itself. An unknown type,
        // such as -1 from getItemViewType, falls through and returns null.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case LIVE_EVENT_ID: {
                View view = inflater.inflate(R.layout.feed_layout_live_event_card, parent, false);
                return new LiveViewHolder(view);
            }
            case VOD_EVENT_ID: {
                View view = inflater.inflate(R.layout.feed_layout_vod_event_card, parent, false);
                return new VodViewHolder(view);
            }
            case LOAD_ID: {
                View view = inflater.inflate(R.layout.layout_event_load_more, parent, false);
                return new LoadViewHolder(view);
            }
            case EMPTY_LIST_ID: {
                View view = inflater.inflate(R.layout.layout_event_list_empty_view, parent, false);
                return new EmptyViewHolder(view);
            }
            case FAVORITE_EVENT_ID: {
                View view = inflater.inflate(R.layout.feed_layout_vod_event_card, parent, false);
                return new VodViewHolder(view);
            }
            case DOWNLOADED_EVENT_ID: {
                View view = inflater.inflate(R.layout.feed_layout_vod_event_card, parent, false);
                return new VodViewHolder(view);
            }
            case FOOTER_ID: {
                View view = inflater.inflate(R.layout.layout_footer, parent, false);
                return new FooterViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the card background, because bindLiveEvent sets the watch-live color and
        // bindVodEvent the no-scoreboard color, and the live path never sets the default itself.
        if (holder instanceof LiveViewHolder) {
            ((LiveViewHolder) holder).constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);
        }

        if (holder instanceof VodViewHolder) {
            VodViewHolder viewHolder = (VodViewHolder) holder;
            viewHolder.constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);

            Log.d(TAG, "onViewRecycled: " + viewHolder.event.getUniqueId() + ".View:" + viewHolder.downloadCallback);

            // Detaching stops the manager from reporting progress into a holder that is about to
            // show another event; viewHolder.event is the event from the last bind.
            if (viewHolder.downloadCallback != null && downloadManager != null) {
                downloadManager.detachView(viewHolder.event.getUniqueId(), viewHolder.downloadCallback);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Rows still on screen when the list goes are never recycled, so their callbacks are
        // detached here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof VodViewHolder) {
                VodViewHolder viewHolder = (VodViewHolder) holder;
                if (viewHolder.downloadCallback != null && downloadManager != null) {
                    downloadManager.detachView(viewHolder.event.getUniqueId(), viewHolder.downloadCallback);
                }
            }
        }
    }

    private void bindGeneralViewHolder(GeneralViewHolder holder, Event event, Team firstTeam, Team secondTeam) {
        // holder.event is stored first because recycling, detaching and the progress logs read the
        // event from the holder.
        holder.event = event;
        holder.spotTypeIcon.setImageDrawable(DrawableResources.getTintedDrawable(context, R.color.general_blue_gray, SportTypeIcons.INSTANCE.getIconResId(event.getSportType())));

        loadTeamLogo(holder.firstTeamIcon, firstTeam);
        loadTeamLogo(holder.secondTeamIcon, secondTeam);
        holder.moreOptionIcon.setImageDrawable(moreIconDrawable);

        holder.eventName.setText(event.getName());
        holder.eventInfoLabel.setText(formatEventInfo(event));

        // With showPermissions the badge text, background and color follow the permission; a
        // permission outside the three cases only logs an error and keeps whatever the badge
        // showed before. Without it the badge is hidden.
        if (showPermissions) {
            switch (event.getPermission()) {
                case CLUB:
                    holder.eventPermission.setText(R.string.feed_permission_label_club_only);
                    holder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_club_only_background);
                    holder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_club_only));
                    break;
                case ALL:
                    holder.eventPermission.setText(R.string.feed_permission_label_public);
                    holder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_public_background);
                    holder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_public));
                    break;
                case ADMIN:
                    holder.eventPermission.setText(R.string.feed_permission_label_admin_only);
                    holder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_admin_only_background);
                    holder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_admin_only));
                    break;
                default:
                    Log.e(TAG, "Undefined Permission; permission=" + event.getPermission());
            }
        } else {
            holder.eventPermission.setVisibility(View.GONE);
        }

        holder.moreOptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onMoreOptionsClicked(view, holder.event);
                }
            }
        });

        // Both views carry the Event as their tag, which itemClickListener reads to know which
        // event was clicked.
        attachClickHandlers(holder.moreOptionIcon, event);
        attachClickHandlers(holder.itemView, event);
    }

    private void loadTeamLogo(ImageView imageView, Team team) {
        // Clearing first cancels any Glide request still pending for this recycled ImageView, so a
        // logo for an earlier event cannot arrive after the new one. A null team or a blank
        // smallest-logo URL shows the shared placeholder.
        glide.clear(imageView);
        if (team != null && ValidationUtils.hasVisibleText(team.getSmallestLogo())) {
            glide.load(team.getSmallestLogo())
                    .apply(logoRequestOptions)
                    .into(imageView);
        } else {
            imageView.setImageDrawable(teamPlaceholder);
        }
    }

    private void bindLiveEvent(LiveViewHolder holder, Event event) {
        Team firstTeam = resolveTeam(event.getFirstTeam());
        Team secondTeam = resolveTeam(event.getSecondTeam());
        bindGeneralViewHolder(holder, event, firstTeam, secondTeam);

        // Games show both teams, training only the first, other events no team views; names prefer
        // the map's team and fall back to the event's own.
        switch (event.getEventType()) {
            case GAME:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.secondTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.secondTeamName.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(resolveTeamName(firstTeam, event.getFirstTeam()));
                holder.secondTeamName.setText(resolveTeamName(secondTeam, event.getSecondTeam()));
                break;
            case TRAINING:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(resolveTeamName(firstTeam, event.getFirstTeam()));

                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;
            case OTHER:
                holder.firstTeamIcon.setVisibility(View.GONE);
                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.firstTeamName.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;
        }

        boolean isOwnerOfEvent = currentUser != null && currentUser.isAdminOfEvent(event);
        // Only an admin of the event sees more options, and never in the discover-live-games list;
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        holder.moreOptionIcon.setVisibility(isOwnerOfEvent && event.getEventLabel() != EventLabel.DISCOVER_LIVE_GAMES ? View.VISIBLE : View.INVISIBLE);

        if (EventStore.isUpcomingLabel(event.getEventLabel())) {
            // Milliseconds until the start, negative once it has passed. For example 210000 ms
            // ahead gives min 3, so the starting label shows 3 minutes; 600000 ms ahead gives 10
            // and the info label shows instead. toMinutes truncates, so 59 seconds ahead gives 0.
            final long startInMilli = event.getStartDate().getTime() - System.currentTimeMillis();
            if (startInMilli > 500L) {
                int min = (int) TimeUnit.MILLISECONDS.toMinutes(startInMilli);
                holder.liveEventWatchLive.setVisibility(View.GONE);
                if (min < 4) {
                    holder.eventInfoLabel.setVisibility(View.GONE);
                    holder.liveEventStartingLabel.setVisibility(View.VISIBLE);
                    holder.liveEventStartingLabel.setText(context.getString(R.string.feed_card_event_label_start_in_min, min));
                } else {
                    holder.eventInfoLabel.setVisibility(View.VISIBLE);
                    holder.liveEventStartingLabel.setVisibility(View.GONE);
                }

            } else {
                // At 500 ms or less before the start, or after it, the event counts as running:
                // watch-live with its highlighted background when isLiveReady, otherwise the
                // in-progress label.
                holder.eventInfoLabel.setVisibility(View.GONE);
                if (EventStore.isLiveReady(event)) {
                    holder.liveEventStartingLabel.setVisibility(View.GONE);
                    holder.liveEventWatchLive.setVisibility(View.VISIBLE);
                    holder.constraintLayout.setBackgroundResource(R.color.feed_card_background_watch_live);
                } else {
                    holder.liveEventStartingLabel.setVisibility(View.VISIBLE);
                    holder.liveEventWatchLive.setVisibility(View.GONE);
                    holder.liveEventStartingLabel.setText(context.getString(R.string.feed_card_event_label_in_progress));
                }
            }

        } else if (EventStore.isTeamLabel(event.getEventLabel()) || EventStore.isClipEvent(event) || EventStore.isFavoriteEvent(event)) {
            holder.liveEventStartingLabel.setVisibility(View.GONE);
            holder.liveEventWatchLive.setVisibility(View.GONE);
            holder.eventInfoLabel.setVisibility(View.VISIBLE);

        } else {
            // Labels outside the upcoming, team, clip and favorite cases throw, so such an event
            // must not reach a live row.
            throw new IllegalStateException("Redesign app_v2; Feature not implemented");
        }

        // With a highlight the panel is attached below the visible label; without one, the bottom
        // of the first visible view in the order watch-live, info, starting label is pinned to the
        // card's bottom. Both run after the visibility changes above because they read visibility.
        if (EventStore.hasHighlight(event)) {
            updateHighlightConstraints(holder);
            holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            holder.highlightView.setVisibility(View.GONE);
            if (holder.liveEventWatchLive.getVisibility() == View.VISIBLE) {
                constrainBottomTo(holder.constraintLayout, holder.liveEventWatchLive.getId(), holder);
            } else if (holder.eventInfoLabel.getVisibility() == View.VISIBLE) {
                constrainBottomTo(holder.constraintLayout, holder.eventInfoLabel.getId(), holder);
            } else if (holder.liveEventStartingLabel.getVisibility() == View.VISIBLE) {
                constrainBottomTo(holder.constraintLayout, holder.liveEventStartingLabel.getId(), holder);
            }
        }
    }

    private void constrainBottomTo(ConstraintLayout constraintLayout, int targetId, GeneralViewHolder holder) {
        // clone starts from the layout's current constraints, including those an earlier bind set
        // on this recycled row, so only the named connections change. Chain style 0 is
        // ConstraintSet.CHAIN_SPREAD; the target view and the permission badge are both pinned to
        // the card's bottom.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.setVerticalChainStyle(targetId, 0);
        constraintSet.connect(targetId, ConstraintSet.BOTTOM, holder.constraintLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(holder.eventPermission.getId(), ConstraintSet.BOTTOM, holder.constraintLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(constraintLayout);
    }

    private void updateHighlightConstraints(LiveViewHolder holder) {
        // Links the highlight panel's top to the bottom of the first visible label, checking info
        // before watch-live and starting, and packs that label's chain, style 2 being
        // ConstraintSet.CHAIN_PACKED. With none visible, the cloned constraints are reapplied
        // unchanged.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(holder.constraintLayout);
        if (holder.eventInfoLabel.getVisibility() == View.VISIBLE) {
            constraintSet.connect(holder.highlightView.getId(), ConstraintSet.TOP, holder.eventInfoLabel.getId(), ConstraintSet.BOTTOM);
            constraintSet.setVerticalChainStyle(holder.eventInfoLabel.getId(), 2);

        } else if (holder.liveEventWatchLive.getVisibility() == View.VISIBLE) {
            constraintSet.connect(holder.highlightView.getId(), ConstraintSet.TOP, holder.liveEventWatchLive.getId(), ConstraintSet.BOTTOM);
            constraintSet.setVerticalChainStyle(holder.liveEventWatchLive.getId(), 2);

        } else if (holder.liveEventStartingLabel.getVisibility() == View.VISIBLE) {
            constraintSet.connect(holder.highlightView.getId(), ConstraintSet.TOP, holder.liveEventStartingLabel.getId(), ConstraintSet.BOTTOM);
            constraintSet.setVerticalChainStyle(holder.liveEventStartingLabel.getId(), 2);
        }
        constraintSet.applyTo(holder.constraintLayout);
    }

    private Team resolveTeam(Team team) {
        // team must be non-null, as its id is read without a check. A blank id, or an id missing
        // from teamsById, gives null.
        if (ValidationUtils.hasVisibleText(team.getId())) {
            return teamsById.get(team.getId());
        }

        return null;
    }

    private String formatEventInfo(Event event) {
        // Builds "start date | detail", where the detail is the formatted time for upcoming events
        // and otherwise the duration, passed in milliseconds and formatted in minutes, or in
        // seconds for clips. Tests run in order, so an event passing both the team and clip tests
        // gets minutes. Any other label throws, and since bindGeneralViewHolder calls this for
        // every card, vod rows reach it too.
        StringBuilder text = new StringBuilder();
        EventStore.appendStartDate(event, text);

        text.append(" | ");

        if (EventStore.isUpcomingLabel(event.getEventLabel())) {
            text.append(event.getTimeFormatted());

        } else if (EventStore.isTeamLabel(event.getEventLabel()) || EventStore.isFavoriteEvent(event) || EventStore.isDownloadedEvent(event)) {
            text.append(DrawableResources.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.MINUTES));

        } else if (EventStore.isClipEvent(event)) {
            text.append(DrawableResources.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.SECONDS));

        } else if (EventStore.isDemoLabel(event.getEventLabel())) {
            text.append(DrawableResources.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.MINUTES));

        } else {
            throw new IllegalStateException("Redesign app_v2; Feature not implemented");
        }

        return text.toString();
    }

    private void bindVodEvent(VodViewHolder holder, Event event) {
        Log.d(TAG, "bindVodObject: " + event.getUniqueId() + "EventName:" + event.getName() + "DownloadId:" + event.getDownloadId());

        Team firstTeam = resolveTeam(event.getFirstTeam());
        Team secondTeam = resolveTeam(event.getSecondTeam());
        bindGeneralViewHolder(holder, event, firstTeam, secondTeam);

        switch (event.getEventType()) {
            case GAME:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.secondTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.secondTeamName.setVisibility(View.VISIBLE);
                holder.vodScoreBoard.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(resolveTeamName(firstTeam, event.getFirstTeam()));
                holder.secondTeamName.setText(resolveTeamName(secondTeam, event.getSecondTeam()));
                break;

            case TRAINING:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(resolveTeamName(firstTeam, event.getFirstTeam()));

                holder.vodScoreBoard.setVisibility(View.GONE);
                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;

            case OTHER:
                holder.vodScoreBoard.setVisibility(View.GONE);
                holder.firstTeamIcon.setVisibility(View.GONE);
                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.firstTeamName.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;
        }

        // The downloaded icon shows only for events marked downloaded whose download id is 0; a
        // non-zero id takes the progress path below instead.
        holder.vodDownloadEvent.setVisibility(event.getDownloadId() == 0 && event.isDownloaded() ? View.VISIBLE : View.GONE);

        holder.vodFavoriteEvent.setVisibility(event.isFavorite() ? View.VISIBLE : View.GONE);

        if (event.getFirstTeamScore() != null && event.getSecondTeamScore() != null) {
            // In right-to-left layouts the two scores swap places in the placeholder.
            if (AppUtils.shouldUseRtl(context)) {
                holder.vodScoreBoard.setText(context.getString(R.string.feed_scoreboard_placeholder, event.getSecondTeamScore(), event.getFirstTeamScore()));
            } else {
                holder.vodScoreBoard.setText(context.getString(R.string.feed_scoreboard_placeholder, event.getFirstTeamScore(), event.getSecondTeamScore()));
            }
        } else {
            // Without both scores the board shows the three-dot string.
            holder.vodScoreBoard.setText(R.string.feed_card_event_score_board_three_dot);
        }

        boolean isOwnerOfEvent = currentUser != null && currentUser.isAdminOfEvent(event);
        // The no-scoreboard background marks team or favorite events without a scoreboard only for
        // their admins; every other case sets the default, so a recycled row loses an earlier
        // color.
        if ((EventStore.isTeamLabel(event.getEventLabel()) || event.isFavorite()) && Event.doesntHaveScoreboard(event)
                && isOwnerOfEvent) {
            holder.constraintLayout.setBackgroundResource(R.color.feed_card_no_scoreboard_background);
        } else {
            holder.constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);
        }

        // Cached progress from an earlier callback is shown right away, before the manager reports
        // again.
        DownloadingEvent downloadingEvent = downloadingEvents.get(event.getUniqueId());
        if (downloadingEvent != null) {
            showProgressIndicator(holder, downloadingEvent);
        }

        // A non-zero download id attaches a new callback, stored on the holder so onViewRecycled
        // and onDetachedFromRecyclerView can detach the same instance. The callback records
        // progress in downloadingEvents, then hides the indicator once fully downloaded or shows
        // the new percentage. A zero id hides any indicator the recycled row still had.
        if (event.getDownloadId() != 0) {
            if (downloadManager != null) {
                holder.downloadCallback = new DownloadCallback() {
                    @Override
                    public void onProgressUpdated(String id, DownloadingEvent downloadingEvent) {
                        Log.d(TAG, "onProgressUpdated: EventId:" + id + " Event:" + downloadingEvent);

                        downloadingEvents.put(id, downloadingEvent);
                        if (downloadingEvent.isFullyDownloaded()) {
                            hideProgressIndicator(holder);
                        } else {
                            showProgressIndicator(holder, downloadingEvent);
                        }
                    }
                };
                downloadManager.attachView(event.getUniqueId(), holder.downloadCallback);
            }
        } else {
            hideProgressIndicator(holder);
        }

        // Vod cards always show more options, unlike live cards, which limit it to admins.
        holder.moreOptionIcon.setVisibility(View.VISIBLE);

        if (EventStore.isTeamLabel(event.getEventLabel()) || EventStore.isClipEvent(event) || EventStore.isFavoriteEvent(event) || EventStore.isDownloadedEvent(event)) {
            holder.eventInfoLabel.setVisibility(View.VISIBLE);
        }

        // Runs after the download and favorite visibilities are set, because it only fills icons
        // that are visible.
        applyVodIcons(context, holder);

        // A highlight packs the info label's chain and hangs both the info label and the
        // permission badge above the panel; without one the info label and badge are pinned to the
        // card's bottom instead.
        if (EventStore.hasHighlight(event)) {
            holder.highlightView.setVisibility(View.VISIBLE);
            holder.constraintLayout.requestLayout();

            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.constraintLayout);

            constraintSet.setVerticalChainStyle(holder.eventInfoLabel.getId(), 2);
            constraintSet.connect(holder.eventInfoLabel.getId(), ConstraintSet.BOTTOM, holder.highlightView.getId(), ConstraintSet.TOP);
            constraintSet.connect(holder.eventPermission.getId(), ConstraintSet.BOTTOM, holder.highlightView.getId(), ConstraintSet.TOP);

            constraintSet.applyTo(holder.constraintLayout);
        } else {
            holder.highlightView.setVisibility(View.GONE);
            constrainBottomTo(holder.constraintLayout, holder.eventInfoLabel.getId(), holder);
        }
    }

    private void applyVodIcons(Context context, VodViewHolder vodViewHolder) {
        // Each icon gets its drawable only while visible and still empty, so a recycled holder
        // keeps the drawable it already has and none is created twice for the same view.
        if (vodViewHolder.vodDownloadEvent.getVisibility() == View.VISIBLE) {
            if (vodViewHolder.vodDownloadEvent.getDrawable() == null) {
                VectorDrawableCompat drawable = DrawableResources.getVectorDrawable(context, R.drawable.icv_event_dialog_offline_pressed);
                drawable.setTint(context.getResources().getColor(R.color.opacity50_general_blue_gray));
                vodViewHolder.vodDownloadEvent.setImageDrawable(drawable);
            }
        }

        if (vodViewHolder.vodFavoriteEvent.getVisibility() == View.VISIBLE && vodViewHolder.vodFavoriteEvent.getDrawable() == null) {
            vodViewHolder.vodFavoriteEvent.setImageDrawable(DrawableResources.getTintedDrawable(context, R.color.general_blue_gray, R.drawable.icv_menu_dialog_favorite));
        }
    }

    private void showProgressIndicator(VodViewHolder vodViewHolder, DownloadingEvent event) {
        Log.d(TAG, "showProgressIndicator: " + vodViewHolder.event.getUniqueId());
        // Shows progress only for a valid download that is not complete and otherwise hides the
        // indicator. The percentage uses integer math: 350 of 1000 gives 35 and the label "35%";
        // negative results are clamped to 0. Locale.ENGLISH keeps Western digits whatever the
        // device locale.
        if (event.isValid() && !event.allDownloaded()) {
            vodViewHolder.downloadedSize.setVisibility(View.VISIBLE);
            long downloadProgress = event.getDownloaded() * 100L / event.getTotal();
            if (downloadProgress < 0) {
                downloadProgress = 0;
            }
            vodViewHolder.downloadedSize.setText(String.format(Locale.ENGLISH, "%1$d%%", downloadProgress));
            // The animation is created and started only when the icon is not yet visible, so
            // repeated progress updates do not restart it.
            if (vodViewHolder.downloadingIcon.getVisibility() != View.VISIBLE) {
                vodViewHolder.downloadingIcon.setVisibility(View.VISIBLE);
                AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(context, R.drawable.download_animated);
                if (drawable != null) {
                    drawable.setTint(context.getResources().getColor(R.color.opacity50_general_blue_gray));
                    vodViewHolder.downloadingIcon.setImageDrawable(drawable);
                    drawable.start();
                } else {
                    Log.i(TAG, "Can not parse animated drawable. Events Adapter.");
                }
            }
        } else {
            hideProgressIndicator(vodViewHolder);
        }
    }

    private void hideProgressIndicator(VodViewHolder vodViewHolder) {
        Log.d(TAG, "noProgressIndicator: " + vodViewHolder.event.getUniqueId());
        // Stops a running animation before dropping the drawable, then hides the size label and
        // icon; showProgressIndicator creates a new animation the next time it is needed.
        vodViewHolder.downloadedSize.setVisibility(View.GONE);
        Drawable drawable = vodViewHolder.downloadingIcon.getDrawable();
        if (drawable != null && drawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) drawable).stop();
        }
        vodViewHolder.downloadingIcon.setImageDrawable(null);
        vodViewHolder.downloadingIcon.setVisibility(View.GONE);
    }

    /**
     * Maps an adapter position to a section index by running totals of section sizes. A position
     * equal to the running total maps to the next section: with sizes 3 and 2, position 2
     * gives section 0 and position 3 gives section 1.
     */
    private int sectionForPosition(int position) {
        int section = 0;
        int totalSize = 0;
        for (EventListObject listObject : sections) {
            if (listObject.getSize() + totalSize > position) {
                return section;
            }
            totalSize+= listObject.getSize();
            section++;
        }

        // Past every section, as at the footer position, this returns sections.size(), which is
        // not a valid index.
        return section;
    }

    /**
     * Same walk as sectionForPosition, giving position minus the sizes of earlier sections. With
     * sizes 3 and 2, position 2 gives 2 and position 3 gives 0.
     */
    private int positionInSection(int position) {
        int positionInSection = 0;
        int total = 0;
        for (EventListObject eventListObject : sections) {
            if (eventListObject.getSize() + total > position) {
                positionInSection = position - total;
                break;
            }

            total+= eventListObject.getSize();
        }
        // A position past every section gives 0.
        return positionInSection;
    }

    private void bindLoadViewHolder(LoadViewHolder holder, int index) {
        EventListObject eventListObject = sections.get(index);
        // The progress bar follows the section's loading flag; the load-more text is left as the
        // layout has it.
        holder.progress.setVisibility(eventListObject.isLoading() ? View.VISIBLE : View.GONE);
    }

    private void attachClickHandlers(View view, Event event) {
        view.setTag(event);
        view.setOnClickListener(itemClickListener);
    }

    private String resolveTeamName(Team primary, Team alternative) {
        // Uses the map team's name when present and not blank, otherwise the event's own team;
        // alternative must be non-null.
        return primary != null && ValidationUtils.hasVisibleText(primary.getName()) ? primary.getName() : alternative.getName();
    }

    /**
     * Card views shared by live and vod rows, filled by ButterKnife.bind through the matching
     * ViewBinding class. event is the Event last bound, set by bindGeneralViewHolder. itemView
     * hides the inherited field of the same name, and both hold the same root view.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_card_view) CardView rootCardView;
        @BindView(R.id.event_name) public TextView eventName;
        @BindView(R.id.sport_type_icon) ImageView spotTypeIcon;
        @BindView(R.id.more_option_icon) ImageView moreOptionIcon;
        @BindView(R.id.first_team_icon) ImageView firstTeamIcon;
        @BindView(R.id.first_team_name) TextView firstTeamName;
        @BindView(R.id.second_team_name) TextView secondTeamName;
        @BindView(R.id.second_team_icon) ImageView secondTeamIcon;
        @BindView(R.id.event_info_label) TextView eventInfoLabel;
        @BindView(R.id.event_permission) TextView eventPermission;
        @BindView(R.id.constraint_layout) ConstraintLayout constraintLayout;
        @BindView(R.id.highlight_view) RelativeLayout highlightView;

        Event event;
        final View itemView;

        GeneralViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
        }
    }

    /**
     * Adds the starting and watch-live labels that bindLiveEvent toggles.
     */
    static class LiveViewHolder extends GeneralViewHolder {
        @BindView(R.id.event_starting_label) TextView liveEventStartingLabel;
        @BindView(R.id.event_watch_live) TextView liveEventWatchLive;

        LiveViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * downloadCallback is the callback last attached for this holder, kept so the same instance
     * can be detached.
     */
    static class VodViewHolder extends GeneralViewHolder {
        @BindView(R.id.vod_score_board) TextView vodScoreBoard;
        @BindView(R.id.vod_downloaded_event) ImageView vodDownloadEvent;
        @BindView(R.id.vod_favorite_event) ImageView vodFavoriteEvent;
        @BindView(R.id.vod_downloading_event) ImageView downloadingIcon;
        @BindView(R.id.downloaded_size) TextView downloadedSize;
        DownloadCallback downloadCallback;

        VodViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Has no bound views; the empty row is static layout.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The footer row shows static layout and is never bound.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the load row's views; the adapter only changes the progress bar.
     */
    static class LoadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.loadMore) TextView loadMore;
        @BindView(R.id.progress) ProgressBar progress;
        @BindView(R.id.main_layout) FrameLayout frameLayout;

        LoadViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the clicks routed by itemClickListener; passing null to the constructor makes every
     * click a no-op.
     */
    public interface EventActionListener {

        void onEventClicked(Event event);

        void onShareClicked(Event event);

        void onShareWhatsAppClicked(Event event);

        void onMoreOptionsClicked(View v, Event event);
    }

    private static final String TAG = EventRecyclerViewAdapter.class.getSimpleName();
}
