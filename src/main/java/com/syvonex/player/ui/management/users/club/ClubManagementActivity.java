/*
 * Hosts the club member management screen. It reads a Club and an optional excluded user id from
 * the launch intent, shows the club's name and logo in a custom toolbar view, and adds a
 * MembersFragment into the content frame. When the passed club already has a logo URL, the logo
 * loads at once. Otherwise a ClubInfoPresenter fetches the club and calls back into
 * showClubInfoForPurpose, which loads the logo. The toolbar's cancel item finishes the screen, and
 * onDestroy releases the presenter when one was made.
 */
package com.syvonex.player.ui.management.users.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.squareup.picasso.Picasso;

import di.CommonFactory;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.setup.NetworkAwareActivity;
import app.sharing.DrawableResources;
import app.util.AppUtils;

public class ClubManagementActivity extends NetworkAwareActivity implements ClubInfoView<ClubTarget> {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.content)
	FrameLayout content;

	private ClubInfoPresenter clubPresenter;
	/**
	 * Taken from the application instance in onCreate and passed to ClubInfoPresenter as its
	 * factory.
	 */
	private CommonFactory accountStore;

	private TextView clubNameView;
	private ImageView clubLogoView;
	/**
	 * May be null, in which case no user is hidden. It is forwarded unchanged to MembersFragment,
	 * which drops that user from each page it shows.
	 */
	private String excludeUserId;

	/**
	 * The extra keys written here must match the ones onCreate reads. A null club fails here at
	 * once, while a null excludeUserId is stored as it is.
	 */
	public static Intent createIntent(Context context, Club club, String excludeUserId) {
		AppUtils.checkNotNull(club, "Club cannot be null.");
		Intent intent = new Intent(context, ClubManagementActivity.class);
		intent.putExtra("extra_club", club);
		intent.putExtra("exclude_user", excludeUserId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_management);
		unbinder = ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		accountStore = SyvonexApplication.getInstance().getCommonFactory();
		// Clears the toolbar's existing children so that only the inflated club header remains in
		// it.
		toolbar.removeAllViews();

		// Inflating with the toolbar as root attaches the layout and returns the toolbar itself,
		// so the two lookups below search the whole toolbar.
		final View clubDetailsView = LayoutInflater.from(this).inflate(R.layout.layout_members_toolbar, toolbar);
		clubNameView = clubDetailsView.findViewById(R.id.club_name);
		clubLogoView = clubDetailsView.findViewById(R.id.club_logo);

		// The screen cannot work without a club. A missing extras bundle and a missing club parcel
		// both stop it with an exception rather than showing an empty list.
		Bundle savedData = getIntent().getExtras();
		if (savedData == null) {
			throw new IllegalStateException("Club should be sent.");
		}
		Club club = savedData.getParcelable("extra_club");
		excludeUserId = savedData.getString("exclude_user");
		if (club == null) {
			throw new IllegalStateException("Club should be sent.");
		}
		// Without a logo URL the club info is fetched and the logo is set in showClubInfoForPurpose. The
		// presenter exists only on this path, hence the null check in onDestroy.
		if (club.getLogoUrl() == null) {
			final ClubTarget clubTarget = new ClubTarget(ClubTarget.ClubTargetType.ADMIN_CLUBS_LIST);
			clubPresenter = new ClubInfoPresenter(this, accountStore, club.getClubID());
			clubPresenter.loadClubInfo(club.getClubID(), clubTarget);
		} else {
			loadClubLogo(club.getLogoUrl());
		}
		clubNameView.setText(club.getName());
		// After recreation the fragment manager restores the existing fragment under this tag. A
		// new one is added only when none is found; otherwise two member lists would stack in the
		// content frame.
		if (getSupportFragmentManager().findFragmentByTag(MembersFragment.TAG) == null) {
			MembersFragment fragment = MembersFragment.newInstance(club, excludeUserId);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, MembersFragment.TAG).commit();
		}
	}

	@Override
	public void showClubInfoForPurpose(ClubEntity entity, ClubTarget target) {
		// The callback can arrive after the activity is destroyed, so loading into its views is
		// skipped then. A null entity or a missing logo leaves the logo view unchanged, and the
		// target argument is not consulted.
		if (!(isDestroyed()) && entity != null && entity.getAttributes().getLogo() != null) {
			loadClubLogo(entity.getAttributes().getLogo());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.members_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (clubPresenter != null) {
			clubPresenter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cancel item closes the screen and hides the soft keyboard. It uses the bound content
		// view while it is still set and the activity otherwise, and returning true marks the item
		// as handled.
		if (item.getItemId() == R.id.cancel) {
			finish();
			if (content != null) {
				AppUtils.hideKeyboard(content);
			} else {
				AppUtils.hideKeyboard(this);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Picasso shows the vector placeholder in the logo view until the image at the given URL has
	 * loaded.
	 */
	private void loadClubLogo(String logo) {
		VectorDrawableCompat defaultImage = DrawableResources.getVectorDrawable(this, R.drawable.icv_team_name_placeholder);
		Picasso.get()
				.load(logo)
				.placeholder(defaultImage)
				.into(clubLogoView);
	}

	/**
	 * Not an override; it does nothing.
	 */
	public void onEmptyState() {
		//empty
	}


	@Override
	public void showError(String message) {
		// Passes Toast.LENGTH_LONG as the duration to the inherited messageDisplay.
		messageDisplay.showText(message, Toast.LENGTH_LONG, 0);
	}

	@Override
	public void showClubInfo(ClubEntity entity) {
	}
}
