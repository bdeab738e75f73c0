/*
 * Gives access to a Toolbar through a single getter.
 */
package app.setup;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarProvider {
    Toolbar getToolbar();
}
