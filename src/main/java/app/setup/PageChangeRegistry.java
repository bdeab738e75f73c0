/*
 * Registers and removes ViewPager page-change listeners, and reports whether a page position can
 * be selected.
 */
package app.setup;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeRegistry {

    void addPageChangeListener(ViewPager.OnPageChangeListener pageListener);

    void removePageChangeListener(ViewPager.OnPageChangeListener pageListener);

    boolean canSelectPage(int position);
}
