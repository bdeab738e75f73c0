package com.syvonex.player.ui.feed;

import app.events.EventsFeed;

import com.syvonex.player.core.presentation.model.EventLabel;

import app.ui.PagingScrollListener;

public class LabelPageListener extends PagingScrollListener {

    private final EventsFeed feed;
    private final EventLabel label;

    public LabelPageListener(final EventsFeed feed, final EventLabel label) {
        this.feed = feed;
        this.label = label;
    }

    @Override
    public void loadPage(int requestedOffset) {
        feed.loadNextPage(label);
    }

}
