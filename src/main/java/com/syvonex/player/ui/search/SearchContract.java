/*
 * Declares a search view's query text, int-keyed tab titles, and filter and result calls taking a
 * SearchExpansionListener.
 */
package com.syvonex.player.ui.search;

import android.util.SparseArray;

import app.events.SearchExpansionListener;

public interface SearchContract {

    String getSearchQuery();

    SparseArray<String> getTabTitles();

    void applyFilter(SearchExpansionListener searchExpansionListener);

    void showResults(SearchExpansionListener searchExpansionListener);
}
