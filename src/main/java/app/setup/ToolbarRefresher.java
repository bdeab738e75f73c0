/*
 * Single callback asking the implementer to recompute its toolbar state.
 */
package app.setup;

public interface ToolbarRefresher {
    void refreshToolbar();
}
