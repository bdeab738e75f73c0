/*
 * Declares a collection of pending download ids with bulk add, membership test and clear.
 */
package app.download;

import java.util.List;

public interface PendingIds {

    void addAll(final List<Integer> ids);

    int size();

    boolean contains(final int downloadId);

    void clear();
}
