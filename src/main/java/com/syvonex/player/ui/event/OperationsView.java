/*
 * Shows a list of controls over its parent with enter and exit animations. The constructors
 * inflate the layout into this view and bind controlsList, detaching from the window releases the
 * bindings, and re-attaching makes them again. setInteractionListener must be called before
 * showing, because it supplies the animation pair and the adapter that setVisibility uses. Until
 * then, visibility changes are plain and unanimated. The exit button hides the view through the
 * same animated path.
 */
package com.syvonex.player.ui.event;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.syvonex.player.R;

public class OperationsView extends FrameLayout {
    private RecyclerView.Adapter adapter;
    private Pair<? extends Animation, ? extends Animation> animations;
    @BindView(R.id.controls_list)
    RecyclerView controlsList;
    private InteractionListener interactionListener = null;
    private Unbinder unbinder;

    public interface InteractionListener {
        Pair<? extends Animation, ? extends Animation> getAnimations();

        RecyclerView.Adapter<?> getAdapter();
    }

    /**
     * Bindings released on detach are made again when the view is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already bound once, so this only rebinds after a detach has cleared
        // unbinder.
        if (this.unbinder == null) {
            this.unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
            this.unbinder = null;
        }
    }

    @OnClick({R.id.exit})
    public void onExitClicked() {
        // 8 is GONE, so when animations are set this plays the exit animation before hiding.
        setVisibility(8);
    }

    public OperationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public OperationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    public InteractionListener getInteractionListener() {
        return this.interactionListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        // Animations and adapter are read only once, here, so a later change inside the listener
        // is not seen; a null listener throws NullPointerException.
        this.animations = interactionListener.getAnimations();
        this.adapter = interactionListener.getAdapter();
    }

    private void bindViews() {
        View view = View.inflate(getContext(), R.layout.operations_view_new, this);
        this.unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void setVisibility(final int i) {
        Pair<? extends Animation, ? extends Animation> pair = this.animations;
        if (pair != null) {
            if (i == 0) {
                Animation animation = pair.first;
                // An animation with no duration is given 350 ms, so show and hide play visibly and
                // the hide delay below is never zero.
                if (animation.getDuration() == 0) {
                    animation.setDuration(350);
                }
                super.setVisibility(0);
                // The adapter is attached on each show, not at construction time.
                this.controlsList.setAdapter(this.adapter);
                startAnimation(animation);
                postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if (i == 4 || i == 8) {
                Animation animation2 = pair.second;
                if (animation2.getDuration() == 0) {
                    animation2.setDuration(350);
                }
                startAnimation(animation2);
                postOnAnimationDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This calls FrameLayout's setVisibility directly and skips this override,
                        // so the hide does not start another animation.
                        OperationsView.super.setVisibility(8);
                    }
                }, animation2.getDuration());
            }
        } else {
            super.setVisibility(i);
        }
    }
}
