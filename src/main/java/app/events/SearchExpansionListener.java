/*
 * Query-text listener that also reacts to the search view expanding or collapsing.
 */
package app.events;

import androidx.appcompat.widget.SearchView;

public interface SearchExpansionListener extends SearchView.OnQueryTextListener {
    boolean onSearchViewStateChanged(SearchViewStateEvent event);
}
