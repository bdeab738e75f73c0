/*
 * Renders a list of menu operations in a RecyclerView and picks one of four row layouts per item
 * type: check box toggles, plain icon rows, radio rows for video quality, and group titles. Row
 * clicks and check changes become calls on the OperationListener, and each handler looks up the
 * row's current adapter position when the event fires. Toggle rows take their initial checked
 * state from shared ToggleState objects. All quality rows share one IndexSelection; choosing a new
 * one updates it, reports its offset and rebinds the whole list.
 */
package com.syvonex.player.ui.event.menu;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;

import app.sharing.DrawableResources;

import java.util.List;

public class CommonOperationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	@NonNull
	private final List<OperationItem>	items;
	@NonNull
	private final OperationListener 	listener;
	/**
	 * Nullable: when absent, USE_MOTIONS rows bind as unchecked.
	 */
	private final ToggleState			motionState;
	/**
	 * Read on every bind of a SHOW_TAGS row. The adapter holds the reference, never a copy, and
	 * never calls setEnabled itself.
	 */
	@NonNull private  final ToggleState	tagsState;

	private static final String			logTag = "CommonOperationsAdapter";

	/**
	 * Stays null with the four-argument constructor. Binding a VIDEO_QUALITY row dereferences it,
	 * so lists with such rows need the five-argument constructor.
	 */
	private IndexSelection				qualitySelection;

	public CommonOperationsAdapter(
		@NonNull List<OperationItem> items,
		@NonNull OperationListener listener,
		@Nullable ToggleState motions,
		@NonNull ToggleState tags
	) {
		this.items = items;
		this.listener = listener;
		this.motionState = motions;
		this.tagsState = tags;
	}

	public CommonOperationsAdapter(
		@NonNull List<OperationItem> items,
		@NonNull OperationListener listener,
		@Nullable IndexSelection quality,
		@Nullable ToggleState motions,
		@NonNull ToggleState tags
	) {
		this(items, listener,  motions, tags);
		this.qualitySelection = quality;
	}


	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public long getItemId(int position)
	{
		return getItemViewType(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		// The order of these checks fixes the numbers that onCreateViewHolder switches on: 0 for
		// toggles, 2 for quality, 3 for group labels, and 1 for everything else, such as SHARE or
		// TEST_HLS.
		if (OperationItem.isSettingToggle(this.items.get(position).type))
			return 0;

		if (OperationItem.isVideoQuality(this.items.get(position).type))
			return 2;

		if (OperationItem.isGroupLabel(this.items.get(position).type))
			return 3;

		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		final OperationItem item = this.items.get(position);

		// The holder class, fixed by the view type of the position, decides which branch binds the
		// row.
		if (viewHolder instanceof SimpleItemViewHolder)
		{
			@DrawableRes int drawableId = 0;

			final SimpleItemViewHolder holder = (SimpleItemViewHolder) viewHolder;

			switch (item.type)
			{
				case SHARE:
					drawableId = R.drawable.icv_share_event;
					holder.text.setText(R.string.label_share);
					break;
				case DOWNLOAD:
					drawableId = R.drawable.icv_player_download;
					holder.text.setText(R.string.watch_event_download);
					break;
				case TEST_HLS:
					// TEST_HLS sets its icon directly and leaves drawableId at 0, so the tinting
					// step below skips it; its label comes from the item's title.
					drawableId = 0;
					holder.image.setImageResource(R.drawable.ic_alert_circle_outline);
					holder.text.setText(item.title);
					break;
				case ANNOTATE:
					drawableId = R.drawable.icv_player_motion;
					holder.text.setText(R.string.player_label_annotate);
					break;
				case ADD_TAG:
					drawableId = R.drawable.icv_player_tags;
					holder.text.setText(R.string.player_label_add_tag);
					break;
			}

			// Only vector icons chosen above are tinted with the button color selector; a zero id
			// leaves the image as it is.
			if (drawableId != 0)
			{
				@ColorRes
				int colorId = R.color.player_buttons_selector;
				@SuppressLint("RestrictedApi")
				VectorDrawableCompat drawable = DrawableResources.getTintedDrawable(holder.image.getContext(), colorId, drawableId);
				holder.image.setImageDrawable(drawable);
			}

			// Each bind of a recycled holder replaces the click listener, so only the current
			// binding reacts.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// The position is read again at click time because the holder may have moved
					// or been recycled since it was bound. NO_POSITION means it is no longer
					// attached to the data, so the click is only logged.
					int adapterPosition = viewHolder.getAdapterPosition();

					if (adapterPosition != RecyclerView.NO_POSITION)
					{
						final OperationItem operationItem = items.get(adapterPosition);

						switch (operationItem.type)
						{
							case SHARE:
								listener.onShare();
								break;

							case DOWNLOAD:
								listener.onDownload();
								break;

							case TEST_HLS:
								listener.onTestHls();
								break;

							case ANNOTATE:
								listener.onAnnotate();
								break;
							case ADD_TAG:
								listener.onAddTag();
								break;

							default:
								Log.e(logTag, "Undefined tag in CommonOperationAdapter; tag = " + operationItem.type);
								break;
						}
					}
					else
						Log.v(logTag, "Adapter position:" + RecyclerView.NO_POSITION);
				}
			});
		}
		else if (viewHolder instanceof CheckItemViewHolder)
		{
			@DrawableRes int drawableId = 0;
			@ColorRes int colorId = R.color.player_buttons_selector;

			final CheckItemViewHolder holder = (CheckItemViewHolder) viewHolder;

			// Detaching the old listener first keeps the setChecked calls below from firing the
			// listener of the holder's previous binding and reporting a toggle the user never
			// made.
			holder.check.setOnCheckedChangeListener(null);

			switch (item.type)
			{
				case SHOW_TAGS:
					drawableId = R.drawable.icv_player_tags;
					holder.check.setChecked(tagsState.isEnabled());
					holder.text.setText((tagsState.isEnabled()) ? R.string.hide_tags : R.string.show_tags);
					break;

				case USE_MOTIONS:
				{
					// A missing motion state counts as disabled.
					final boolean enabled = ((motionState != null) && motionState.isEnabled());

					drawableId = R.drawable.icv_player_motion;
					holder.check.setChecked(enabled);
					holder.text.setText((enabled) ? R.string.disable_motions : R.string.use_motions);
				}
				break;

				default:
					Log.e(logTag, "Undefined tag in CommonOperationAdapter; tag = " + item.type);
					break;
			}

			// The tinted icon replaces the untinted tags background set in the holder's
			// constructor.
			if (drawableId != 0)
			{
				@SuppressLint("RestrictedApi")
				VectorDrawableCompat drawable = DrawableResources.getTintedDrawable(holder.check.getContext(), colorId, drawableId);

				holder.check.setBackground(drawable);
			}

			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					int adapterPosition = viewHolder.getAdapterPosition();

					if (adapterPosition != RecyclerView.NO_POSITION)
					{
						final OperationItem operationItem	= items.get(adapterPosition);
						// Clicking the label flips the box. The checked-change listener is
						// attached by the time a click can arrive, so setChecked triggers it, and
						// that listener relabels the row and notifies the operation listener.
						final boolean nextState				= !holder.check.isChecked();

						switch (operationItem.type)
						{
							case SHOW_TAGS:
								holder.check.setChecked(nextState);
								holder.text.setText((tagsState.isEnabled()) ? R.string.hide_tags : R.string.show_tags);
								break;

							case USE_MOTIONS:
								holder.check.setChecked(nextState);
								holder.text.setText((nextState) ? R.string.disable_motions : R.string.use_motions);
								break;

							default:
								Log.e(logTag, "Undefined tag in CommonOperationAdapter; tag = " + operationItem.type);
								break;
						}
					}
					else
						Log.v(logTag, "Adapter position:" + RecyclerView.NO_POSITION);
				}
			});

			// This listener is the one path that reports toggles, whether the user tapped the box
			// itself or its label.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					int adapterPosition = viewHolder.getAdapterPosition();

					if (adapterPosition != RecyclerView.NO_POSITION)
					{
						final OperationItem operationItem	= items.get(adapterPosition);

						switch (operationItem.type)
						{
							case SHOW_TAGS:
								holder.text.setText((isChecked) ? R.string.hide_tags : R.string.show_tags);
								listener.onTagsToggled(isChecked);
								break;

							case USE_MOTIONS:
								holder.text.setText((isChecked) ? R.string.disable_motions : R.string.use_motions);
								listener.onMotionsToggled(isChecked);
								break;

							default:
								Log.e(logTag, "Undefined tag in CommonOperationAdapter; tag = " + operationItem.type);
								break;
						}
					}
					else
						Log.v(logTag, "Adapter position:" + RecyclerView.NO_POSITION);
				}
			});
		}
		else if (viewHolder instanceof RadioItemViewHolder)
		{
			final RadioItemViewHolder holder = (RadioItemViewHolder) viewHolder;

			switch (item.type)
			{
				case VIDEO_QUALITY:
					// The selection index is an absolute list position. For example, base 2 and
					// offset 1 checks the row at position 3 and unchecks every other quality row.
					if (qualitySelection.getIndex() == position)
						holder.radioButton.setChecked(true);
					else
						holder.radioButton.setChecked(false);

					holder.text.setText(item.title);

					View.OnClickListener clickListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							final int adapterPosition = viewHolder.getAdapterPosition();
							// Tapping the row already chosen, or a row no longer attached, changes
							// nothing.
							if (qualitySelection.getIndex() != adapterPosition && adapterPosition != RecyclerView.NO_POSITION)
							{
								// setIndex stores position minus base, so tapping position 4 with
								// base 2 reports offset 2 to the listener.
								qualitySelection.setIndex(adapterPosition);
								listener.onQualitySelected(qualitySelection.getOffset());
								// Rebinding every row clears the previous radio check and sets the
								// new one. Posting delays this until the current click handling
								// has returned.
								view.post(new Runnable()
								{
									@Override
									public void run()
									{
										notifyDataSetChanged();
									}
								});
							}
							else
							{
								Log.d(logTag, "Same data selected. Nothing to change. adapterPosition = " + adapterPosition);
							}
						}
					};
					holder.itemView.setOnClickListener(clickListener);
					// The radio button consumes its own taps, so it needs the same listener as the
					// row to react when tapped directly.
					holder.radioButton.setOnClickListener(clickListener);

				default:
					break;
			}
		}
		else if (viewHolder instanceof SimpleTitleViewHolder)
		{
			final SimpleTitleViewHolder holder = (SimpleTitleViewHolder) viewHolder;

			holder.text.setText(item.title);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// These cases must match the numbers from getItemViewType; an unknown type falls back to
		// the plain icon row.
		switch (viewType)
		{
			case 0:
				return new CheckItemViewHolder(inflater.inflate(R.layout.action_check_item, parent, false));
			case 1:
				return new SimpleItemViewHolder(inflater.inflate(R.layout.action_simple_item, parent, false));
			case 2:
				return new RadioItemViewHolder(inflater.inflate(R.layout.action_radio_item, parent, false));
			case 3:
				return new SimpleTitleViewHolder(inflater.inflate(R.layout.action_title_item, parent, false));
			default:
				return new SimpleItemViewHolder(inflater.inflate(R.layout.action_simple_item, parent, false));
		}
	}

	/**
	 * Receives every user action from the menu rows. Toggles pass the new checked state, and a
	 * quality pick passes the IndexSelection offset, not the list position.
	 */
	public interface OperationListener
	{
		void onQualitySelected(int offset);
		void onMotionsToggled(boolean toggle);
		void onTagsToggled(boolean toggle);

		void onTestHls();
		void onAnnotate();

		void onDownload();
		void onAddTag();
		void onShare();
	}

	/**
	 * Keeps the chosen row as a fixed base plus a mutable offset, so getIndex gives a list
	 * position and getOffset gives the distance from base.
	 */
	public static final class IndexSelection
	{
		@SuppressWarnings("WeakerAccess") public final  int base;
		private int offset;

		public IndexSelection(int base, int offset)
		{
			this.base = base;
			this.offset = offset;
		}

		public int getIndex()
		{
			return this.base + this.offset;
		}

		public int getOffset()
		{
			return this.offset;
		}

		public void setIndex(int index)
		{
			// For example, with base 2, setIndex(5) stores offset 3, and getIndex then returns 5
			// again.
			this.offset = index - this.base;
		}
	}

	/**
	 * A mutable flag shared by reference, so a change made through setEnabled shows the next time
	 * a row is bound.
	 */
	public static final class ToggleState
	{
		private boolean enabled;

		public ToggleState(boolean enabled)
		{
			this.enabled = enabled;
		}

		public boolean isEnabled()
		{
			return this.enabled;
		}

		public void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * ButterKnife.bind fills the annotated fields through the generated binding class. The
	 * untinted tags icon is replaced during binding for any type that picks a drawable.
	 */
	static class CheckItemViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.check) CheckBox check;
		@BindView(R.id.text) TextView text;

		final View itemView;

		CheckItemViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			ButterKnife.bind(this, itemView);

			@SuppressLint("RestrictedApi")
			VectorDrawableCompat drawable = DrawableResources.getVectorDrawable(itemView.getContext(), R.drawable.icv_player_tags);

			check.setBackground(drawable);
		}
	}

	static class SimpleItemViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.image) ImageView 	image;
		@BindView(R.id.text) TextView 		text;

		final View itemView;

		SimpleItemViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			ButterKnife.bind(this, itemView);
		}
	}

	static class SimpleTitleViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.text) TextView text;

		final View itemView;

		SimpleTitleViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			ButterKnife.bind(this, itemView);
		}
	}

	static class RadioItemViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.radio_button) RadioButton radioButton;
		@BindView(R.id.text) TextView text;

		final View itemView;

		RadioItemViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			ButterKnife.bind(this, itemView);
		}
	}
}
