/*
 * Connects seven views of a splash layout to fields of a SplashAnimation and later clears them.
 * The constructor looks each view up by resource ID under the given root and casts it to Button or
 * ImageView. Each lookup is optional, so a view missing from the layout leaves its field null
 * instead of failing.
 */
package com.syvonex.player.ui.splash;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class SplashAnimation_ViewBinding implements Unbinder {
  private SplashAnimation target;

  public SplashAnimation_ViewBinding(SplashAnimation target, View source) {
    this.target = target;

    target.start = Utils.findOptionalViewAsType(source, R.id.start, "field 'start'", Button.class);
    target.startVector = Utils.findOptionalViewAsType(source, R.id.startVector, "field 'startVector'", Button.class);
    target.logo = Utils.findOptionalViewAsType(source, R.id.splash_logo, "field 'logo'", ImageView.class);
    target.rectangle = Utils.findOptionalViewAsType(source, R.id.rectangle, "field 'rectangle'", ImageView.class);
    target.firstBackground = Utils.findOptionalViewAsType(source, R.id.first_background, "field 'firstBackground'", ImageView.class);
    target.secondBackground = Utils.findOptionalViewAsType(source, R.id.second_background, "field 'secondBackground'", ImageView.class);
    target.circle = Utils.findOptionalViewAsType(source, R.id.circle, "field 'circle'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashAnimation target = this.target;
    // The target is nulled on the next line, so a second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.start = null;
    target.startVector = null;
    target.logo = null;
    target.rectangle = null;
    target.firstBackground = null;
    target.secondBackground = null;
    target.circle = null;
  }
}
