/*
 * Butter Knife binding for EnterCodeActivity. It fills the label, code field, enter button and
 * resend text fields, and it sends clicks on the button and the resend text to enterButton and
 * sendAgain through debouncing listeners. unbind clears the fields and detaches both listeners,
 * and it throws if it is called a second time.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public class EnterCodeActivity_ViewBinding implements Unbinder {
    private EnterCodeActivity target;

    private View viewEnterButton;
    private View viewSendAgain;

    public EnterCodeActivity_ViewBinding(final EnterCodeActivity target, View source) {
        this.target = target;

        View view;
        target.textLabel = Utils.findRequiredViewAsType(source, R.id.text_label, "field 'textLabel'", TextView.class);
        target.enterCode = Utils.findRequiredViewAsType(source, R.id.enter_code, "field 'enterCode'", CustomEditText.class);
        // The view is looked up once, then cast for the field and reused for the click listener,
        // so a missing id reports both uses in one message.
        view = Utils.findRequiredView(source, R.id.enter_button, "field 'enterButton' and method 'enterButton'");
        target.enterButton = Utils.castView(view, R.id.enter_button, "field 'enterButton'", Button.class);
        viewEnterButton = view;
        // Clicks go through Butter Knife's debouncing listener, which drops repeats that arrive
        // before the current click is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.send_again, "field 'sendAgain' and method 'sendAgain'");
        target.sendAgain = Utils.castView(view, R.id.send_again, "field 'sendAgain'", TextView.class);
        viewSendAgain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendAgain();
            }
        });
    }

    @Override
    public void unbind() {
        EnterCodeActivity target = this.target;
        // Fails on a second call because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLabel = null;
        target.enterCode = null;
        target.enterButton = null;
        target.sendAgain = null;

        // Listeners are detached so the views no longer point back to the activity through this
        // binding.
        viewEnterButton.setOnClickListener(null);
        viewEnterButton = null;
        viewSendAgain.setOnClickListener(null);
        viewSendAgain = null;
    }
}
