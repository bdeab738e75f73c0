/*
 * Extends the base start-screen binding to also bind the view pager and the custom tab layout of
 * DefaultStartActivity. Unbinding clears these two fields and then lets the base binding clear its
 * own.
 */
package com.syvonex.player.ui.login;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.view.CustomTabLayout;

public class DefaultStartActivity_ViewBinding extends BaseStartActivity_ViewBinding {
    /**
     * A separate typed reference, because the field in the base class is private; each layer
     * guards and clears its own copy.
     */
    private DefaultStartActivity target;

    public DefaultStartActivity_ViewBinding(DefaultStartActivity target, View source) {
        // The base bindings run first, so the toolbar, placeholder and logo click are set before
        // the subclass views are looked up.
        super(target, source);
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CustomTabLayout.class);
    }

    @Override
    public void unbind() {
        DefaultStartActivity target = this.target;
        // A repeated unbind throws here before any field is touched; super.unbind then runs its
        // own check on its own target field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.viewPager = null;
        target.tabLayout = null;
        super.unbind();
    }
}
