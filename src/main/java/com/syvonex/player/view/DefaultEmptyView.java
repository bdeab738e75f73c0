/*
 * A FrameLayout that shows one of two empty-state layouts, picked by the layoutId of an
 * EmptyViewData. setData stores the data and inflates at once only while attached; otherwise
 * onAttachedToWindow replays the stored data. onDetachedFromWindow unbinds and drops the holder,
 * so each attach builds a fresh holder from the same data. Each holder inflates its layout
 * straight into this view, binds its fields with ButterKnife and copies texts and images from the
 * data. EmptyViewFactory builds the data for a navigation, list and invite combination and returns
 * null for any combination it does not handle.
 */
package com.syvonex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.R;

public class DefaultEmptyView extends FrameLayout {

    public static final String TAG = DefaultEmptyView.class.getSimpleName();

    /**
     * Holder for the layout now shown; null until a known layoutId is inflated, and null again
     * after detach.
     */
    private EmptyViewHolder emptyViewHolder;
    /**
     * Last value given to setData, null included; it survives detach so that the next attach
     * rebuilds the same layout.
     */
    private EmptyViewData layoutData;

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout ID 100 selects EmptyLayoutHolder and 101 selects InviteAddMoreItems, each replacing
     * the layout shown before. Any other ID only logs and leaves the current holder unchanged.
     */
    private void inflateLayout(EmptyViewData data) {
        switch (data.layoutId) {
            case 100:
                // The holder inflates into this view, so the old children must be cleared first or
                // the two layouts would stack.
                removeAllViews();
                emptyViewHolder = new EmptyLayoutHolder(getContext(), DefaultEmptyView.this, data);
                break;
            case 101:
                removeAllViews();
                emptyViewHolder = new InviteAddMoreItems(getContext(), DefaultEmptyView.this, data);
                break;
            default:
                Log.e(TAG, " Undefined layout selected ");
                break;
        }
    }

    /**
     * Null data is stored but inflates nothing, so the layout shown before stays on screen. When
     * detached, the data waits for onAttachedToWindow.
     */
    public void setData(EmptyViewData data){
        layoutData = data;
        if(data != null && isAttachedToWindow()){
            inflateLayout(data);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach released the previous holder, so every attach inflates and binds again from the
        // stored data.
        if(layoutData != null) {
            setData(layoutData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the ButterKnife fields are cleared; the inflated child views stay in this layout
        // until the next inflate removes them.
        if(emptyViewHolder != null){
            emptyViewHolder.release();
            emptyViewHolder = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The base class applies the visibility first; the holder then reacts, and only
        // EmptyLayoutHolder does anything with it.
        if(emptyViewHolder !=null){
            emptyViewHolder.onVisibilityChanged(visibility ,this);
        }
    }

    /**
     * Immutable description of an empty state. layoutId selects the holder (100 or 101), and
     * imageRes and backgroundRes are drawable IDs that the holders skip when they are 0.
     */
    public static class EmptyViewData {

        public final int layoutId;

        @Nullable
        public final CharSequence title;

        @Nullable
        public final CharSequence subtitle;

        /**
         * InviteAddMoreItems applies this only when it is above 0, while EmptyLayoutHolder applies
         * any nonzero value.
         */
        public final int imageRes;

        /**
         * Read only by EmptyLayoutHolder. The three-argument constructor sets -1, and the factory
         * pairs that constructor only with layout 101, whose holder ignores this field.
         */
        public final int backgroundRes;

        public EmptyViewData(int layoutId, @Nullable CharSequence title, @Nullable CharSequence subtitle,
                             @DrawableRes int imageRes, int backgroundRes) {
            this.layoutId = layoutId;
            this.title = title;
            this.subtitle = subtitle;
            this.imageRes = imageRes;
            this.backgroundRes = backgroundRes;
        }

        /**
         * Short form used for the invite layout: no subtitle, and backgroundRes is -1.
         */
        public EmptyViewData(int layoutId, @Nullable CharSequence title, @DrawableRes int imageRes) {
            this.layoutId = layoutId;
            this.title = title;
            this.subtitle = null;
            this.imageRes = imageRes;
            this.backgroundRes = -1;
        }
    }

    /**
     * Base for both layout holders. Its constructor inflates and binds before the subclass
     * constructor body runs, so the subclass fields are set by the time it calls bindData.
     */
    abstract static class EmptyViewHolder {

        protected View view;


        protected Unbinder unbinder;


        EmptyViewHolder(Context context, int layoutId, ViewGroup parent) {
            // With a non-null parent, inflate attaches the layout to it and returns the parent, so
            // view is the DefaultEmptyView itself and not the layout root.
            view = LayoutInflater.from(context).inflate(layoutId, parent);
            // ButterKnife finds the _ViewBinding class for the runtime subclass and fills its
            // @BindView fields from views under the parent.
            unbinder = ButterKnife.bind(this, view);
        }

        void release() {
            // The check and the null below let release run twice without reaching the binding's
            // second-unbind exception.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        /**
         * Does nothing by default; DefaultEmptyView.setVisibility calls it with itself as
         * virtualParent.
         */
        protected void onVisibilityChanged(int visibility, View virtualParent) {

        }
    }

    /**
     * Holder for layout 101. It inflates invite_add_more_item and shows only the title and the
     * image.
     */
    static final class InviteAddMoreItems extends EmptyViewHolder {

        @BindView(R.id.empty_view_label)
        TextView emptyViewLabel;

        @BindView(R.id.empty_view_image)
        ImageView emptyViewImage;

        @BindView(R.id.empty_view_root)
        LinearLayout emptyViewRoot;

        /**
         * Constructor
         *
         * @param context to use
         * @param parent  to attach inflated layout view to,
         *                visibility is changes on its behalf
         * @param data    model to show on this holder
         */
        InviteAddMoreItems(Context context, ViewGroup parent, EmptyViewData data) {
            super(context, R.layout.invite_add_more_item, parent);
            bindData(data);
        }

        public void bindData(EmptyViewData data) {
            if (data != null) {
                if (data.title != null) {
                    emptyViewLabel.setText(data.title);
                }
                // Only positive IDs are applied; 0 or a negative value leaves the image defined in
                // the layout.
                if (data.imageRes > 0) {
                    emptyViewImage.setImageResource(data.imageRes);
                }
            }
        }
    }

    /**
     * Holder for layout 100. It inflates empty_view_recycler and fills the title, the subtitle,
     * the image and the root background.
     */
    static final class EmptyLayoutHolder extends EmptyViewHolder {

        @BindView(R.id.empty_view_label)
        TextView emptyViewLabel;

        @BindView(R.id.empty_view_image)
        ImageView emptyViewImage;

        @BindView(R.id.empty_view_action)
        TextView emptyViewAction;

        @BindView(R.id.empty_view_root)
        FrameLayout emptyViewRoot;

        @BindView(R.id.root_card_view)
        CardView rootCardView;

        /**
         * Constructor
         *
         * @param context to use
         * @param parent  to attach inflated layout view to,
         *                visibility is changes on its behalf
         * @param data    model to show on this holder
         */
        EmptyLayoutHolder(Context context, ViewGroup parent, EmptyViewData data) {
            super(context, R.layout.empty_view_recycler, parent);
            bindData(data);
        }

        @Override
        protected void onVisibilityChanged(int visibility, View virtualParent) {
            // Each time the view becomes visible, the whole DefaultEmptyView is raised above its
            // siblings so it is drawn over content that shares the parent; INVISIBLE and GONE
            // change nothing.
            if (visibility == View.VISIBLE) {
                virtualParent.bringToFront();
            }
        }

        public void bindData(EmptyViewData data) {
            if (data != null) {
                if (data.subtitle != null) {
                    // The subtitle goes into the action text view; when it is null the layout's
                    // own text stays.
                    emptyViewAction.setText(data.subtitle);
                }
                if (data.title != null) {
                    emptyViewLabel.setText(data.title);
                }
                // Any nonzero ID is applied here, negative ones included, unlike the stricter
                // check in InviteAddMoreItems.
                if (data.imageRes != 0) {
                    emptyViewImage.setImageResource(data.imageRes);
                }
                if (data.backgroundRes != 0) {
                    emptyViewRoot.setBackgroundResource(data.backgroundRes);
                }
            }
        }
    }

    /**
     * Maps a navigation index and a list index to empty-state data. Only generalNavigation 2 with
     * list 0 or 1 gives a result; every other input returns null.
     */
    public static class EmptyViewFactory {

        private static final String TAG = "DefaultEmptyView$b";

        public static EmptyViewData create(Context context, int generalNavigation, int list, boolean isInvite) {
            // isInvite selects layout 101 with just a title and an icon; otherwise layout 100 gets
            // a label, a hint, an illustration and a background. Example: (2, 1, false) returns
            // the favorites data for layout 100.
            if (isInvite) {

                switch (generalNavigation) {
                    case 2:
                         if (list == 0) {
                            return new EmptyViewData(101,
                                    context.getString(R.string.feed_invite_add_more_clips), R.drawable.icv_player_cut_clip);
                        } else if(list == 1) {
                            return new EmptyViewData(101,
                                    context.getString(R.string.feed_invite_add_more_favorite), R.drawable.icv_empty_favorites);
                        }
                        // Reached for navigation 2 with a list other than 0 or 1; it falls through
                        // to the final null without logging.
                        break;
                    default:
                        Log.d(TAG, " Undefined general navigation; generalNavigation = " + generalNavigation);
                        break;
                }
            } else {
                switch (generalNavigation) {
                    case 2:
                        if (list == 0) {
                            return new EmptyViewData(100,
                                    context.getString(R.string.cut_empty_view_label), context.getString(R.string.cut_empty_view_hint),
                                    R.drawable.rec_illustration, R.drawable.empty_view_background_cut_clip);
                        } else if (list == 1) {
                            return new EmptyViewData(100,
                                    context.getString(R.string.favorite_empty_view_label), context.getString(R.string.favorite_empty_view_hint),
                                    R.drawable.favorite_illustration, R.drawable.empty_view_background_favorite);
                        }
                        break;
                    default:
                        Log.d(TAG, " Undefined general navigation; generalNavigation = " + generalNavigation);
                        break;
                }
            }
            // Callers must handle null; if null is passed to setData it is stored and nothing new
            // is shown.
            return null;
        }

    }
}
