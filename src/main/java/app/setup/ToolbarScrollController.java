/*
 * Decides whether a toolbar should scroll away with a RecyclerView list and applies the matching
 * AppBarLayout scroll flags. computeScrollFlags clears the flags when every adapter item is on
 * screen and otherwise asks for scroll plus enter-always. applyScrollFlags writes them through
 * DrawableResources while remembering the last item count and flags.
 */
package app.setup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import app.sharing.DrawableResources;
import app.util.AppUtils;

public class ToolbarScrollController implements ToolbarRefresher {

    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter adapter;
    private final String label;
    private final ToolbarProvider toolbarProvider;

    private int currentFlags;
    /**
     * Starts at -1 so the first apply always counts as a change.
     */
    private int lastItemCount = -1;

    public ToolbarScrollController(RecyclerView.Adapter adapter, LinearLayoutManager layoutManager, ToolbarProvider toolbarProvider, String label) {
        AppUtils.checkNotNull(adapter, "Adapter can not be null");
        AppUtils.checkNotNull(layoutManager, "Adapter can not be null");
        AppUtils.checkNotNull(toolbarProvider, "Adapter can not be null");
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.label = label;
        this.toolbarProvider = toolbarProvider;
    }

    /**
     * A new item count applies any flags. With the same count, non-zero flags are applied and
     * stored, while zero is applied only if the stored flags are already zero. A zero from a later
     * refresh therefore does not undo scrolling set earlier for that count.
     */
    private void applyScrollFlags(Toolbar toolbar, int newFlags, int itemCount) {
        if (lastItemCount != itemCount) { // item count changed
            DrawableResources.setScrollFlags(toolbar, newFlags);
            lastItemCount = itemCount;
            currentFlags = newFlags;
        } else { // no changes

            if (newFlags != 0) {
                DrawableResources.setScrollFlags(toolbar, newFlags);
                currentFlags = newFlags;
            } else {
                if (currentFlags == 0) {
                    DrawableResources.setScrollFlags(toolbar, newFlags);
                }
            }

        }
    }

    private int computeScrollFlags() {
        // Span between the first and last visible positions, e.g. positions 0 to 4 give 4, which
        // with 5 items meets 5 - 1 and turns scrolling off.
        int childWidth = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();

        int newFlags;

        if (childWidth >= adapter.getItemCount() - 1) { // if all items are visible, disable scroll area
            newFlags = 0;
        } else {  // enable scroll flags
            newFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS;
        }
        return newFlags;
    }

    @Override
    public void refreshToolbar() {
        final int newFlags = computeScrollFlags();
        applyScrollFlags(toolbarProvider.getToolbar(), newFlags, adapter.getItemCount());
    }

    public void onPositionChanged(int scrollFlags) {
        applyScrollFlags(toolbarProvider.getToolbar(), scrollFlags, adapter.getItemCount());
    }
}
