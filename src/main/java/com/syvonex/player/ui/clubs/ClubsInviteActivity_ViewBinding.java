/*
 * Fills ClubsInviteActivity's view fields by id from a source view and wires both close buttons to
 * goToNextScreen. Each lookup fails if the view is missing or has the wrong type. unbind reverses
 * all of this: it nulls the fields, detaches the click listeners and drops the activity reference,
 * so it can run only once.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsInviteActivity_ViewBinding implements Unbinder {
  private ClubsInviteActivity activity;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View deepLinkCloseButton;

  private View newUserCloseButton;

  public ClubsInviteActivity_ViewBinding(final ClubsInviteActivity target, View source) {
    this.activity = target;

    target.deepLinkInvitationHead = Utils.findRequiredViewAsType(source, R.id.deep_link_invitation_head, "field 'deepLinkInvitationHead'", RelativeLayout.class);
    target.newUserInvitationHead = Utils.findRequiredViewAsType(source, R.id.new_user_invitation_head, "field 'newUserInvitationHead'", RelativeLayout.class);
    target.searchModule = Utils.findRequiredViewAsType(source, R.id.search_module, "field 'searchModule'", EditText.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", CardView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'frameLayout'", FrameLayout.class);
    View view = Utils.findRequiredView(source, R.id.deep_link_close_button, "method 'goToNextScreen'");
    deepLinkCloseButton = view;
    // A debouncing listener ignores a repeat click that arrives in quick succession, so one tap
    // does not launch the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToNextScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_user_close_button, "method 'goToNextScreen'");
    newUserCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToNextScreen();
      }
    });
  }

  @Override
  public void unbind() {
    ClubsInviteActivity target = this.activity;
    // A null activity means unbind has already run; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.deepLinkInvitationHead = null;
    target.newUserInvitationHead = null;
    target.searchModule = null;
    target.searchLayout = null;
    target.frameLayout = null;

    // The listeners capture the activity, so detaching them releases it from the buttons.
    deepLinkCloseButton.setOnClickListener(null);
    deepLinkCloseButton = null;
    newUserCloseButton.setOnClickListener(null);
    newUserCloseButton = null;
  }
}
