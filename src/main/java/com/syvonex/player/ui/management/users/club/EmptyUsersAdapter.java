/*
 * Stands in for the member list when there is nothing to show. It always reports a single row that
 * displays the text given to the constructor. The user methods do nothing and indexOfUser always
 * returns -1, so the fragment's removal and approval handlers find no row to change.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

public class EmptyUsersAdapter extends ClubUsersAdapter<EmptyUsersAdapter.EmptyViewHolder> {

	private final String text;

	public EmptyUsersAdapter(String text) {
		this.text = text;
	}

	@Override
	public void setUsers(List<UserToManage> users) {
	}

	@Override
	public int indexOfUser(String userId) {
		return -1;
	}

	@Override
	public void removeUserAt(int index) {
	}

	@Override
	public int getItemCount() {
		// Always one row, so the fragment's check for zero items never replaces this adapter with
		// another empty one.
		return 1;
	}

	@Override
	public void onBindViewHolder(EmptyViewHolder emptyViewHolder, int i) {
		emptyViewHolder.emptyView.setText(text);
	}

	@Override
	public EmptyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_empty_recycler_view, viewGroup, false);
		return new EmptyViewHolder(view);
	}

	static class EmptyViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.empty_text_view)
		TextView emptyView;

		public EmptyViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
