/*
 * Shows a list of SelectionItem rows in a RecyclerView and lets the user pick at most one of them.
 * Items are copied into the adapter once at construction, and the chosen index lives in
 * selectedPosition, which changes only through setSelectedPosition, and each change redraws every
 * row. Taps on enabled rows and selectItem both go through it, and the listener is told only after
 * a tap whose update succeeded.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;

import app.sharing.DrawableResources;
import app.util.AppUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SingleSelectedRecyclerViewAdapter<T extends SelectionItem> extends RecyclerView.Adapter<SingleSelectedRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "SingleSelectedRecyclerViewAdapter";
    private final int layoutRes;
    /**
     * Filled once from the constructor argument; later changes to the caller's list do not reach
     * the adapter.
     */
    private List<T> items = new LinkedList<>();
    private final Lock lock;

    private OnItemSelectedListener<T> listener;

    /**
     * Holds RecyclerView.NO_POSITION (-1) until something is selected; volatile so reads outside
     * the lock see the latest write.
     */
    private volatile int selectedPosition = RecyclerView.NO_POSITION;
    private Context      context;

    public SingleSelectedRecyclerViewAdapter(Context context, List<T> buttonResourceList, int layoutRes) {
        this.context = context;
        this.items.addAll(buttonResourceList);
        this.layoutRes = layoutRes;
        this.lock = new ReentrantLock();
    }

    // Rejects a new selection while another update still holds the lock
    private boolean setSelectedPosition(int id) {
        // tryLock returns false at once instead of waiting when another thread holds the lock; the
        // owning thread may re-enter.
        if (lock.tryLock()) {
            try {
                selectedPosition = id;
                notifyDataSetChanged();
            } finally {
                lock.unlock();
            }
            return true;
        } else {
            Log.e(TAG, "Updating selected button; Can't process another input; id = " + id);
            // When AppUtils.isNotReleaseBuild returns true the rejected update also throws;
            // otherwise only the log and the false result remain.
            if (AppUtils.isNotReleaseBuild("release")) {
                throw new IllegalStateException(TAG + "Updating selected button; Can't process another input; id = " + id);
            }
            return false;
        }
    }

    private void setItemEnabled(ViewHolder holder, boolean enabled) {
        holder.sportTypeRoot.setEnabled(enabled);
        holder.sportTypeName.setEnabled(enabled);
        holder.sportTypeImage.setEnabled(enabled);
        // Disabled rows drop to elevation 2, overriding the 4 or 8 set in onBindViewHolder,
        // because this call comes after it.
        if (!enabled) {
            holder.sportTypeRoot.setCardElevation(2.0F);
        }
    }

    public T getSelectedItem() {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return null;
        }
        return items.get(selectedPosition);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        SelectionItem item = items.get(position);
        // Only SportTypeItem rows show an icon, and only when iconResId differs from NO_ID (-1),
        // the value the two-argument SelectionItem constructor stores.
        if (item instanceof SportTypeItem) {
            if (item.iconResId != RecyclerView.NO_ID) {
                holder.sportTypeImage.setImageDrawable(DrawableResources.getTintedDrawable(context, R.color.create_event_single_selected_button_foreground, item.iconResId));
                holder.sportTypeImage.setVisibility(View.VISIBLE);
            } else {
                holder.sportTypeImage.setVisibility(View.GONE);
            }
        } else {
            holder.sportTypeImage.setVisibility(View.GONE);
        }

        holder.sportTypeName.setText(item.label);

        if (item.isEnabled()) {
            // The handler uses the bound position, so a tap on row 2 selects index 2 and reports
            // items.get(2).
            holder.sportTypeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelectedPositionUpdated = setSelectedPosition(position);
                    if (listener != null && isSelectedPositionUpdated) {
                        listener.onItemSelected(items.get(position));
                    }
                }
            });
        } else {
            // Clearing the handler keeps a recycled holder from keeping the tap handler of an
            // earlier enabled row.
            holder.sportTypeRoot.setOnClickListener(null);
        }

        // The selected row gets selected state and elevation 4, others elevation 8; either can
        // then be lowered to 2 if disabled.
        if (selectedPosition == position) {
            holder.sportTypeRoot.setSelected(true);
            holder.sportTypeRoot.setCardElevation(4.0F);
            setItemEnabled(holder, item.isEnabled());
        } else {
            holder.sportTypeRoot.setSelected(false);
            holder.sportTypeRoot.setCardElevation(8.0F);
            setItemEnabled(holder, item.isEnabled());
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Matches by wrapped value, not by item identity, so a freshly built item selects the row with
     * the same value; the first match wins.
     */
    public void selectItem(T item) {
        for (int i = 0; i < items.size(); i++) {
            Object value = items.get(i).value;
            if (value.equals(item.value)) {
                setSelectedPosition(i);
                return;
            }
        }

        // When no value matches nothing changes; only an empty list throws, and only while
        // AppUtils.isNotReleaseBuild returns true.
        if (AppUtils.isNotReleaseBuild("release")) {
            if (items.size() == 0) {
                throw new IllegalStateException("Can't select button; buttonResourceList no provided");
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.custom_button_name)
        TextView  sportTypeName;
        @BindView(R.id.custom_button_icon)
        ImageView sportTypeImage;
        @BindView(R.id.sport_type_root)
        CardView  sportTypeRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemSelectedListener<T extends SelectionItem> {
        void onItemSelected(T selectionItem);
    }
}
