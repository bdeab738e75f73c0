/*
 * Binds the views of one layout onto fields of an AboutActivity and routes their check-change and
 * click events to its handler methods. The constructor looks up each view by id under the given
 * source root and casts it to the field's widget type. For every view that gets a listener, it
 * also keeps the raw view in a private field. unbind later uses those fields to remove the
 * listeners and null the activity's view fields, and it may run only once per binding.
 */
package com.syvonex.player.ui.splash;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards, which is how unbind detects a second call.
   */
  private AboutActivity target;

  /**
   * Twelve views that received listeners, kept so unbind can detach them; for resetPano,
   * reset_token and test_crash this is the only reference, since those views have no activity
   * field.
   */
  private View wrongTokenView;
  private View disableAdView;
  private View enableHlsTestingView;
  private View fullMessageView;
  private View testPushView;
  private View confirmServerView;
  private View setDefaultServerView;
  private View gcmTokenView;
  private View updateDatabaseView;
  private View resetPanoView;
  private View resetTokenView;
  private View testCrashView;

  /**
   * Butter Knife's findRequired helpers throw IllegalStateException if an id is absent under
   * source or the view is not of the requested type. The quoted description string only feeds that
   * error message. So any layout used with this activity must contain every id below.
   */
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.versionNum = Utils.findRequiredViewAsType(source, R.id.versionNum, "field 'versionNum'", TextView.class);
    target.buildVersion = Utils.findRequiredViewAsType(source, R.id.buildVersion, "field 'buildVersion'", TextView.class);
    target.gitTag = Utils.findRequiredViewAsType(source, R.id.gitTag, "field 'gitTag'", TextView.class);
    target.gitLog = Utils.findRequiredViewAsType(source, R.id.gitLog, "field 'gitLog'", TextView.class);
    target.gitSdkTag = Utils.findRequiredViewAsType(source, R.id.gitSdkTag, "field 'gitSdkTag'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // Lookup and cast are split because the same view is both stored in a field and given a
    // listener; the description names both so a missing id reports each use.
    view = Utils.findRequiredView(source, R.id.wrong_token, "field 'wrongToken' and method 'onWrongTokenChanged'");
    target.wrongToken = Utils.castView(view, R.id.wrong_token, "field 'wrongToken'", CheckBox.class);
    wrongTokenView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The checked value is dropped, so the handler takes no argument and must read the
        // checkbox state itself if it needs it.
        target.onWrongTokenChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.disableAd, "field 'disableAd' and method 'disableAd'");
    target.disableAd = Utils.castView(view, R.id.disableAd, "field 'disableAd'", CheckBox.class);
    disableAdView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unlike the other three checkboxes, this one forwards the new checked state directly to
        // its handler.
        target.disableAd(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.enableHlsTesting, "field 'enableHlsTesting' and method 'onEnableHlsTesting'");
    target.enableHlsTesting = Utils.castView(view, R.id.enableHlsTesting, "field 'enableHlsTesting'", CheckBox.class);
    enableHlsTestingView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // As with the wrong-token box, the new state is not passed on to the handler.
        target.onEnableHlsTesting();
      }
    });
    view = Utils.findRequiredView(source, R.id.showFullMessage, "field 'fullMessage' and method 'onDisplayDetailedMessageChecked'");
    target.fullMessage = Utils.castView(view, R.id.showFullMessage, "field 'fullMessage'", CheckBox.class);
    fullMessageView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onDisplayDetailedMessageChecked();
      }
    });
    // The server radio group and its four buttons are only assigned here; no selection listener is
    // attached in this class.
    target.environmentServer = Utils.findRequiredViewAsType(source, R.id.environmentServer, "field 'environmentServer'", RadioGroup.class);
    target.productionServer = Utils.findRequiredViewAsType(source, R.id.productionServer, "field 'productionServer'", RadioButton.class);
    target.developmentServer = Utils.findRequiredViewAsType(source, R.id.developmentServer, "field 'developmentServer'", RadioButton.class);
    target.stagingServer = Utils.findRequiredViewAsType(source, R.id.stagingServer, "field 'stagingServer'", RadioButton.class);
    target.customServer = Utils.findRequiredViewAsType(source, R.id.customServer, "field 'customServer'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.test_push, "field 'testPush' and method 'onPushClicked'");
    target.testPush = Utils.castView(view, R.id.test_push, "field 'testPush'", Button.class);
    testPushView = view;
    // Butter Knife's DebouncingOnClickListener drops a click that arrives before the previous
    // one's posted re-enable runs. The flag it checks is shared by all its instances, so two quick
    // taps on any debounced views in this class yield one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPushClicked();
      }
    });
    target.customServerLayout = Utils.findRequiredViewAsType(source, R.id.customServerLayout, "field 'customServerLayout'", LinearLayout.class);
    target.serverUrl = Utils.findRequiredViewAsType(source, R.id.server_url, "field 'serverUrl'", EditText.class);
    view = Utils.findRequiredView(source, R.id.confirm_server, "field 'confirmServer' and method 'onClick'");
    target.confirmServer = Utils.castView(view, R.id.confirm_server, "field 'confirmServer'", Button.class);
    confirmServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // confirm_server and set_default_server both call the same onClick, so the clicked view is
        // passed through and the handler must branch on its id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_default_server, "field 'setDefaultServer' and method 'onClick'");
    target.setDefaultServer = Utils.castView(view, R.id.set_default_server, "field 'setDefaultServer'", Button.class);
    setDefaultServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.productionServerProgress = Utils.findRequiredViewAsType(source, R.id.productionServerProgress, "field 'productionServerProgress'", ProgressBar.class);
    target.stagingServerProgress = Utils.findRequiredViewAsType(source, R.id.stagingServerProgress, "field 'stagingServerProgress'", ProgressBar.class);
    target.developmentServerProgress = Utils.findRequiredViewAsType(source, R.id.developmentServerProgress, "field 'developmentServerProgress'", ProgressBar.class);
    // A TextView is made clickable here simply by attaching the listener; no button widget is
    // required.
    view = Utils.findRequiredView(source, R.id.gcm_token, "field 'gcmToken' and method 'onGcmTokenClicked'");
    target.gcmToken = Utils.castView(view, R.id.gcm_token, "field 'gcmToken'", TextView.class);
    gcmTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGcmTokenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.updateDatabase, "field 'updateDatabase' and method 'onDatabaseUpdate'");
    target.updateDatabase = Utils.castView(view, R.id.updateDatabase, "field 'updateDatabase'", Button.class);
    updateDatabaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDatabaseUpdate();
      }
    });
    // Method-only binding: the activity gets no field for this view, only the resetPano callback.
    view = Utils.findRequiredView(source, R.id.resetPano, "method 'resetPano'");
    resetPanoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetPano();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_token, "method 'resetToken'");
    resetTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetToken();
      }
    });
    // The test_crash view is likewise bound only to a method, onTestClicked.
    view = Utils.findRequiredView(source, R.id.test_crash, "method 'onTestClicked'");
    testCrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTestClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be cleared before the work below; a second
    // unbind then finds null and throws instead of touching views twice.
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the view tree be collected even if the activity
    // object outlives it. It also makes later access by the activity fail fast.
    target.versionNum = null;
    target.buildVersion = null;
    target.gitTag = null;
    target.gitLog = null;
    target.gitSdkTag = null;
    target.toolbar = null;
    target.wrongToken = null;
    target.disableAd = null;
    target.enableHlsTesting = null;
    target.fullMessage = null;
    target.environmentServer = null;
    target.productionServer = null;
    target.developmentServer = null;
    target.stagingServer = null;
    target.customServer = null;
    target.testPush = null;
    target.customServerLayout = null;
    target.serverUrl = null;
    target.confirmServer = null;
    target.setDefaultServer = null;
    target.productionServerProgress = null;
    target.stagingServerProgress = null;
    target.developmentServerProgress = null;
    target.gcmToken = null;
    target.updateDatabase = null;

    ((CompoundButton) wrongTokenView).setOnCheckedChangeListener(null);
    // The check-change listener was removed on the line above, which drops the anonymous class
    // holding the target. The cast is needed because the view is stored as a plain View.
    wrongTokenView = null;
    ((CompoundButton) disableAdView).setOnCheckedChangeListener(null);
    disableAdView = null;
    ((CompoundButton) enableHlsTestingView).setOnCheckedChangeListener(null);
    enableHlsTestingView = null;
    ((CompoundButton) fullMessageView).setOnCheckedChangeListener(null);
    fullMessageView = null;
    // Click listeners are cleared for the same reason, so a late or queued click cannot call into
    // the activity after unbinding.
    testPushView.setOnClickListener(null);
    testPushView = null;
    confirmServerView.setOnClickListener(null);
    confirmServerView = null;
    setDefaultServerView.setOnClickListener(null);
    setDefaultServerView = null;
    gcmTokenView.setOnClickListener(null);
    gcmTokenView = null;
    updateDatabaseView.setOnClickListener(null);
    updateDatabaseView = null;
    // These last three views exist only in this class, so clearing the field here releases this
    // binding's last hold on them.
    resetPanoView.setOnClickListener(null);
    resetPanoView = null;
    resetTokenView.setOnClickListener(null);
    resetTokenView = null;
    testCrashView.setOnClickListener(null);
    testCrashView = null;
  }
}
