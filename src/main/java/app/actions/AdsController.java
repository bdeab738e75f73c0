/*
 * Built for one event and one anchor view, the controller is set up through its setters and
 * setItemEnabled. show() then creates a new PopupMenu from that state on every call. The enabled
 * flags start false, so start now, share and favorite appear greyed until setItemEnabled turns
 * them on. Edit, delete, delete-download and scoreboard are always enabled when they are listed. A
 * click is routed by item id to the matching listener, and dismiss() closes and forgets the
 * current pop-up.
 */
package app.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;

/**
 * The action menu of one event row, shown as a pop-up on the row's menu button. Item 1 is start
 * now, 2 share, 3 favorite and 6 download; an entry is listed only when its listener is set, and
 * setItemEnabled greys it out. With item 6 disabled, a delete-download listener takes its place.
 */
public class AdsController {

    public interface FavoriteListener {
        void onFavoriteClicked(Event event);
    }

    public interface ShareListener {
        void onShareClicked(Event event);
    }

    public interface StartNowListener {
        void onStartNowClicked(Event event);
    }

    public interface ScoreboardLinkListener {
        void onScoreboardLinkClicked(Event event);
    }

    public interface DownloadActionListener {
        void onDownloadClicked(Event event);
    }

    public interface DeleteDownloadListener {
        void onDeleteDownloadClicked();
    }

    public interface DeleteListener {
        void onDeleteClicked();
    }

    public interface EditListener {
        void onEditClicked();
    }

    /**
     * The ids also set the menu order, because add passes each id as its order. So the pop-up
     * lists entries by these numbers: scoreboard is added fourth but still shows last.
     */
    private static final int ITEM_START_NOW = 1;
    private static final int ITEM_SHARE = 2;
    private static final int ITEM_FAVORITE = 3;
    private static final int ITEM_EDIT = 4;
    private static final int ITEM_DELETE = 5;
    private static final int ITEM_DOWNLOAD = 6;
    private static final int ITEM_DELETE_DOWNLOAD = 7;
    private static final int ITEM_SCOREBOARD = 8;

    private final Context context;
    private final Event event;
    private final View anchor;
    /**
     * Indexed by item id, so it has ITEM_SCOREBOARD + 1 slots and slot 0 is unused; every flag
     * starts false.
     */
    private final boolean[] enabled = new boolean[ITEM_SCOREBOARD + 1];
    private PopupMenu popupMenu;

    private FavoriteListener favoriteListener;
    private ShareListener shareListener;
    private StartNowListener startNowListener;
    private ScoreboardLinkListener scoreboardLinkListener;
    private DownloadActionListener downloadListener;
    private DeleteDownloadListener deleteDownloadListener;
    private DeleteListener deleteListener;
    private EditListener editListener;

    public AdsController(Context context, Event event, View anchor) {
        this.context = context;
        this.event = event;
        this.anchor = anchor;
    }

    public void setItemEnabled(int item, boolean isEnabled) {
        // An id outside 0 to 8 throws ArrayIndexOutOfBoundsException. show() reads only the flags
        // for items 1, 2, 3 and 6.
        enabled[item] = isEnabled;
    }

    public void setFavoriteListener(FavoriteListener listener) {
        favoriteListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void setStartNowListener(StartNowListener listener) {
        startNowListener = listener;
    }

    public void setScoreboardLinkListener(ScoreboardLinkListener listener) {
        scoreboardLinkListener = listener;
    }

    public void setDownloadListener(DownloadActionListener listener) {
        downloadListener = listener;
    }

    public void setDeleteDownloadListener(DeleteDownloadListener listener) {
        deleteDownloadListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    public void show() {
        // A new pop-up is made on each call, so listeners, flags and the favorite state are read
        // as they are at this call.
        popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        add(menu, ITEM_START_NOW, R.string.start_event_now, startNowListener != null, enabled[ITEM_START_NOW]);
        add(menu, ITEM_SHARE, R.string.label_share, shareListener != null, enabled[ITEM_SHARE]);
        // The title follows event.isFavorite() at show time: a favorite event offers removal, any
        // other event offers adding.
        add(menu, ITEM_FAVORITE, event.isFavorite() ? R.string.menu_remove_favorite : R.string.menu_add_favorite,
                favoriteListener != null, enabled[ITEM_FAVORITE]);
        add(menu, ITEM_SCOREBOARD, R.string.menu_scoreboard_link, scoreboardLinkListener != null, true);
        add(menu, ITEM_EDIT, R.string.edit_event, editListener != null, true);
        add(menu, ITEM_DELETE, R.string.delete_event_popup_title, deleteListener != null, true);
        // Download and delete-download exclude each other on enabled[ITEM_DOWNLOAD]. When it is
        // true, download is listed if its listener is set; when it is false, delete-download is
        // listed if its listener is set.
        add(menu, ITEM_DOWNLOAD, R.string.watch_event_download, downloadListener != null && enabled[ITEM_DOWNLOAD], true);
        add(menu, ITEM_DELETE_DOWNLOAD, R.string.delete_download_event_popup_title,
                deleteDownloadListener != null && !enabled[ITEM_DOWNLOAD], true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onItemClicked(item.getItemId());
            }
        });
        popupMenu.show();
    }

    public void dismiss() {
        if (popupMenu != null) {
            // Clearing the field makes a second dismiss() do nothing.
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    private static void add(Menu menu, int id, int title, boolean listed, boolean isEnabled) {
        if (listed) {
            // The id serves as both item id and order; groupId NONE keeps all entries in one
            // group.
            menu.add(Menu.NONE, id, id, title).setEnabled(isEnabled);
        }
    }

    private boolean onItemClicked(int id) {
        // Each entry was added only if its listener was set at show(). Start now, share, favorite,
        // scoreboard and download pass the event; edit, delete and delete-download pass nothing.
        switch (id) {
            case ITEM_START_NOW:
                startNowListener.onStartNowClicked(event);
                return true;
            case ITEM_SHARE:
                shareListener.onShareClicked(event);
                return true;
            case ITEM_FAVORITE:
                favoriteListener.onFavoriteClicked(event);
                return true;
            case ITEM_SCOREBOARD:
                scoreboardLinkListener.onScoreboardLinkClicked(event);
                return true;
            case ITEM_EDIT:
                editListener.onEditClicked();
                return true;
            case ITEM_DELETE:
                deleteListener.onDeleteClicked();
                return true;
            case ITEM_DOWNLOAD:
                downloadListener.onDownloadClicked(event);
                return true;
            case ITEM_DELETE_DOWNLOAD:
                deleteDownloadListener.onDeleteDownloadClicked();
                return true;
            default:
                // Returning false tells PopupMenu the click was not handled.
                return false;
        }
    }
}
