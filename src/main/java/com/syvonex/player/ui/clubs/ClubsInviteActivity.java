/*
 * Screen with two modes, chosen by whether the launch intent carries a non-empty club list under
 * "club_invite_list". With clubs, it clears LocalStore and shows ClubsInviteListFragment. Without
 * clubs, it applies the new-user theme, shows the search header and shows ClubsListFragment. Typed
 * search text is forwarded to whatever SearchExpansionListener a fragment registers through
 * showResults. A local broadcast receiver, active only between onResume and onPause, shows a
 * message when registration reports a token replacement. Both close buttons and Back lead to
 * NavigationActivity in a fresh task.
 */
package com.syvonex.player.ui.clubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.events.SearchExpansionListener;
import app.setup.DownloadBaseActivity;
import app.util.AppUtils;
import app.util.LocalStore;
import gcm.token.TokenManager;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClubsInviteActivity extends DownloadBaseActivity implements SearchContract {

    @BindView(R.id.deep_link_invitation_head)
    RelativeLayout deepLinkInvitationHead;
    @BindView(R.id.new_user_invitation_head)
    RelativeLayout newUserInvitationHead;
    @BindView(R.id.search_module)
    EditText searchModule;
    @BindView(R.id.search_layout)
    CardView searchLayout;
    @BindView(R.id.content)
    FrameLayout frameLayout;
    /**
     * Held weakly so that a registered listener is not kept alive by the activity; it starts
     * empty, so get() returns null until showResults runs.
     */
    private WeakReference<SearchExpansionListener> searchListener = new WeakReference<>(null);
    /**
     * Holds the latest full text of the search box; it is the empty string until the user types.
     */
    private String searchQuery = "";
    /**
     * Returned by getTabTitles; the initial capacity is 10, and nothing in this class puts entries
     * into it.
     */
    private SparseArray<String> queryCache = new SparseArray<>(10);
    private TokenManager registrationHelper;

    private BroadcastReceiver receiver;
    /**
     * Set by goToNextScreen just before launchNextScreen reads it; launchNextScreen must not run
     * while it is null.
     */
    private Intent nextIntent;

    /**
     * Used only in the no-clubs mode: it swaps the deep-link header for the new-user header and
     * reveals the search card.
     */
    private void setupSearch() {
        deepLinkInvitationHead.setVisibility(View.GONE);
        newUserInvitationHead.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        searchModule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit forwards the whole current text, so listeners receive live updates
                // and not only a submitted query.
                searchQuery = editable.toString();
                SearchExpansionListener current = searchListener.get();
                if (current != null) {
                    current.onQueryTextChange(searchQuery);
                }
            }
        });
        searchModule.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search key re-sends the stored query. Both paths return false, so the action
                // is never reported as consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    SearchExpansionListener current = searchListener.get();
                    if (current != null) {
                        current.onQueryTextChange(searchQuery);
                    }
                    return false;
                }

                return false;
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ClubsInviteActivity.class);
    }

    public static Intent createIntentWithClubs(Context context, ArrayList<Club> clubs) {
        // Null input fails in AppUtils.checkNotNull and an empty list throws
        // IllegalStateException, so an intent built here always makes onCreate choose the
        // invite-list mode.
        AppUtils.checkNotNull(clubs, " ClubsList can't be null according to documentation");
        if (clubs.isEmpty()) throw new IllegalStateException(" ClubsList can't be empty according to documentation");
        Intent intent = new Intent(context, ClubsInviteActivity.class);
        intent.putParcelableArrayListExtra("club_invite_list", clubs);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Club> clubsInviteList = getIntent().getParcelableArrayListExtra("club_invite_list");
        if (clubsInviteList == null || clubsInviteList.isEmpty()) {
            // The theme must be set before setContentView, or the views inflated next would not
            // use it.
            setTheme(R.style.NewUserClubInvitation);
        }
        setContentView(R.layout.activity_clubs_invite);
        // Binding needs the layout already set; it fills the @BindView fields and wires the close
        // buttons to goToNextScreen.
        unbinder = ButterKnife.bind(this);
        // After recreation, the fragment manager restores the earlier fragment into the container,
        // so a new one is added only when none is found, which avoids a duplicate.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (clubsInviteList != null && !clubsInviteList.isEmpty()) {
            LocalStore localStore = new LocalStore(ClubsInviteActivity.this);
            localStore.clear();
            if (fragment == null) {
                ClubsInviteListFragment listFragment = ClubsInviteListFragment.newInstance(clubsInviteList);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, listFragment, ClubsInviteListFragment.TAG)
                        .commit();
            }
        } else {
            setupSearch();
            if (fragment == null) {
                ClubsListFragment listFragment = new ClubsListFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, listFragment, ClubsListFragment.TAG)
                        .commit();
            }
        }
        // The receiver acts only when "isReplaceToken" is true, and then shows the
        // "replaceMessage" text; any other broadcast on this filter is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isError = intent.getBooleanExtra("isReplaceToken", false);
                if (isError) {
                    String message = intent.getStringExtra("replaceMessage");
                    messageDisplay.showTextOffset(message,
                            0, 1, 0.18f);
                }
            }
        };
        // Built over the shared preferences; onResume uses it to request a token.
        registrationHelper = new TokenManager(commonFactory.getPreferences());
    }

    @OnClick({R.id.deep_link_close_button, R.id.new_user_close_button})
    public void goToNextScreen() {
        nextIntent = NavigationActivity.createIntent(this, 0);
        launchNextScreen();
    }

    private void launchNextScreen() {
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from the next screen cannot
        // return here.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // If the activity is already destroyed, nothing is started or finished.
        if (!isDestroyed()) {
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    public void applyFilter(SearchExpansionListener searchExpansionListener) {
        // The current listener is dropped and the argument is not stored, so typed queries go
        // nowhere until showResults registers a listener again.
        searchListener.clear();
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public SparseArray<String> getTabTitles() {
        return queryCache;
    }

    @Override
    public void showResults(SearchExpansionListener searchExpansionListener) {
        searchListener = new WeakReference<>(searchExpansionListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The result goes first to the fragment now in the content container, then to the base
        // class.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen; it takes the same route as the close buttons.
        goToNextScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver touches the
        // UI only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationCompleted"));
        // A token is requested only when the base class reports that the login view is visible.
        if (isLoginVisible()) {
            registrationHelper.requestTokenIfNeeded(this);
        }
        // Focus moves to the content container on every resume.
        frameLayout.requestFocus();
    }
}
