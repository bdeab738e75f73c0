/*
 * Immutable message carrying whether the search view expanded or collapsed.
 */
package app.events;

public class SearchViewStateEvent {

    public final ViewState state;

    public SearchViewStateEvent(ViewState state) {
        this.state = state;
    }

    public enum ViewState { VIEW_EXPANDED, VIEW_COLLAPSED }
}
