package com.syvonex.player.ui.feed;

import app.events.FrameRequest;

import com.syvonex.player.core.presentation.model.EventLabel;

import app.ui.PagingScrollListener;

/**
 * Turns paging scroll requests into requests for the next page of one label's events.
 */
public class LabelPageListener extends PagingScrollListener {

    private final FrameRequest feed;
    private final EventLabel label;

    public LabelPageListener(final FrameRequest feed, final EventLabel label) {
        this.feed = feed;
        this.label = label;
    }

    @Override
    public void loadPage(int requestedOffset) {
        feed.loadNextPage(label);
    }

}
