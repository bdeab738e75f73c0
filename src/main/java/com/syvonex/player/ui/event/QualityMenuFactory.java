/*
 * Supplies the operations view with a menu adapter and handles that menu's callbacks. It holds the
 * player fragment and reaches its feature flag, event, download controller and actions through
 * PlayerFragment's static accessors. getAdapter builds a new item list on each call, so the menu
 * reflects the state at that moment. Each callback the adapter fires is routed back to the
 * fragment.
 */
package com.syvonex.player.ui.event;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.CommonOperationsAdapter;
import com.syvonex.player.ui.event.menu.OperationItem;
import com.syvonex.player.ui.event.menu.OperationType;

import java.util.ArrayList;
import java.util.List;

import app.annotations2.AnnotationMode;
import app.events3.EventStore;

/**
 * The player screen's menu in the operations view: tags on the timeline, annotating (when
 * annotations are enabled) and downloading the event. Each choice is carried out on the player
 * screen; rows it does not offer (quality, motions, HLS test, add tag) do nothing.
 */
class QualityMenuFactory extends PlayerFragment.SlideAnimationHelper implements CommonOperationsAdapter.OperationListener {
    private final PlayerFragment fragment;
    /**
     * Created once per factory, so every adapter from getAdapter shares this same toggle state
     * object.
     */
    private final CommonOperationsAdapter.ToggleState tagsState = new CommonOperationsAdapter.ToggleState(true);

    QualityMenuFactory(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        // SHOW_TAGS is always first. ANNOTATE and DOWNLOAD follow only when their checks pass; for
        // example, with the feature disabled and the event already downloaded, the list holds only
        // SHOW_TAGS.
        List<OperationItem> items = new ArrayList<>();
        items.add(new OperationItem(OperationType.SHOW_TAGS));
        if (PlayerFragment.accessIsFeatureEnabled(fragment)) {
            items.add(new OperationItem(OperationType.ANNOTATE));
        }
        if (!EventStore.isDownloadedEvent(PlayerFragment.eventOf(fragment))) {
            items.add(new OperationItem(OperationType.DOWNLOAD));
        }
        return new CommonOperationsAdapter(items, this, null, tagsState);
    }

    @Override
    void onSlideInEnd() {
    }

    @Override
    void onSlideOutEnd() {
    }

    @Override
    public void onQualitySelected(int offset) {
    }

    @Override
    public void onMotionsToggled(boolean toggle) {
    }

    @Override
    public void onTagsToggled(boolean toggle) {
        // The toggle passes straight to the timeline tags layout. It needs playerControls, which
        // the fragment's view binding sets and unbind clears.
        fragment.playerControls.getSeekBarWithTimelineTags().updateTagsLayoutVisibility(toggle);
    }

    @Override
    public void onTestHls() {
    }

    @Override
    public void onAnnotate() {
        PlayerFragment.callStartAnnotation(fragment, AnnotationMode.ADD);
    }

    @Override
    public void onDownload() {
        // Always downloads the HD stream of the current event, using the fragment's event loader.
        PlayerFragment.downloadControllerOf(fragment).startDownload(PlayerFragment.eventOf(fragment), StreamType.HD,
                PlayerFragment.eventLoaderOf(fragment));
    }

    @Override
    public void onAddTag() {
    }

    @Override
    public void onShare() {
        PlayerFragment.accessShareEvent(fragment);
    }
}
