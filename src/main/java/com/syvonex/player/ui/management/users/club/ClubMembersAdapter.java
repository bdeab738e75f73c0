/*
 * Backs the member list with UserToManage rows, keeping its own list of the users it receives.
 * Each row shows the username. Pending users get an approve button, a visible action label and a
 * reject button; other users get only a remove button. Clicks go to the ClubMembersListener that
 * the fragment sets. The fragment also drives indexOfUser and removeUserAt and sends the matching
 * notify calls itself, because these methods change the list without notifying.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.ArrayList;
import java.util.List;

class ClubMembersAdapter extends ClubUsersAdapter<ClubMembersAdapter.ClubMemberHolder> {

    /**
     * Owned by the adapter: the entries of a caller's list are copied in, and that list is not
     * kept.
     */
    private final List<UserToManage> members = new ArrayList<>();
    /**
     * Stays null until setListener is called, and clicks before that do nothing.
     */
    private ClubMembersListener listener;

    @Override
    public void setUsers(List<UserToManage> users) {
        // Appends rather than replaces. The fragment calls this for further pages and then
        // announces an inserted range starting at the old item count.
        members.addAll(users);
    }

    @Override
    public int indexOfUser(String userId) {
        // Scans in order and returns the first match, or -1 when there is none. For example, ids
        // [a, b, c] searched for b give 1.
        for (int i = 0; i < members.size(); ++i) {
            if (members.get(i).userId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removeUserAt(int index) {
        // Sends no notify call, so the caller must follow it with notifyItemRemoved.
        members.remove(index);
    }

    ClubMembersAdapter(List<UserToManage> users) {
        members.addAll(users);
    }

    @Override
    public ClubMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_invitations_row, parent, false);
        return new ClubMemberHolder(root);
    }

    public void setListener(ClubMembersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ClubMemberHolder holder, int position) {
        final UserToManage user = members.get(position);
        holder.userName.setText(user.username);
        // Rows are recycled, so both branches set every visibility explicitly. Skipping one would
        // leave buttons showing from a previously bound user.
        if (user.isPending()) {
            holder.approve.setVisibility(View.VISIBLE);
            holder.approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onApproveUser(user);
                    }
                }
            });
            holder.action.setVisibility(View.VISIBLE);
        } else {
            holder.action.setVisibility(View.GONE);
            holder.approve.setVisibility(View.GONE);
        }
        holder.reject.setText(user.isPending()? R.string.members_label_reject: R.string.members_label_remove);
        // The pending check runs at click time. After a user's status changes, the same button
        // therefore routes to onRemoveUser even before the row is rebound.
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (user.isPending()) {
                        listener.onRejectUser(user);
                    } else {
                        listener.onRemoveUser(user);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class ClubMemberHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_name)
        TextView userName;

        @BindView(R.id.action)
        TextView action;

        @BindView(R.id.approve)
        Button approve;

        @BindView(R.id.reject)
        Button reject;

        ClubMemberHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
