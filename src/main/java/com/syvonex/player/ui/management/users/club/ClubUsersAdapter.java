/*
 * Declares the operations a club-members RecyclerView adapter must offer on top of the adapter:
 * replace the whole user list, find a user's position by id, and remove one row.
 */
package com.syvonex.player.ui.management.users.club;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

public abstract class ClubUsersAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

  public abstract void setUsers(List<UserToManage> clubMembers);

  public abstract int indexOfUser(String userId);

  public abstract void removeUserAt(int index);
}
