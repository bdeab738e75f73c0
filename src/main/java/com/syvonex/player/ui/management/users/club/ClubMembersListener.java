package com.syvonex.player.ui.management.users.club;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

/**
 * Listener for the actions user perform on club members
 */

interface ClubMembersListener {

  /**
   * Approve user
   *
   * @param user user to approve
   */
  void onApproveUser(UserToManage user);


  /**
   * Reject the user
   *
   * @param user user to reject
   */
  void onRejectUser(UserToManage user);

  /**
   * Remove user
   *
   * @param user user to be removed
   */
  void onRemoveUser(UserToManage user);
}
