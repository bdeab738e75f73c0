/*
 * Supplies the start screen's pager with tab titles taken from a string array resource, and with
 * fragments. Position 0 gets a new LoginEmailFragment and every other position gets a new
 * SignUpFragment. The page count equals the number of titles, so the array length decides how many
 * pages exist.
 */
package com.syvonex.player.ui.login;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvonex.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartScreenTabsAdapter extends FragmentPagerAdapter {

    private static final String TAG = "c";
    private final List<String> tabTitles = new ArrayList<>();

    public StartScreenTabsAdapter(FragmentManager fm, final String[] fragmentTitles) {
        super(fm);
        tabTitles.clear();
        tabTitles.addAll(Arrays.asList(fragmentTitles));
    }

    public static StartScreenTabsAdapter createFromResources(Context ctx, FragmentManager fm) {
        final String[] fragmentTitles = ctx.getResources().getStringArray(R.array.start_screen_tabs);
        return new StartScreenTabsAdapter(fm, fragmentTitles);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: " + tabTitles.get(position));
        // position must be below the title count, or List.get throws.
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a
        // new instance here does not replace one already shown.
        if (position == 0) return LoginEmailFragment.newInstance();
        else return SignUpFragment.newInstance();
    }
}
