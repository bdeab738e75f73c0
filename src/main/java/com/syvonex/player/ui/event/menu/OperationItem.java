/*
 * Pairs an operation type with an optional display title and sorts types into the row kinds the
 * menu adapter tells apart: settings toggles, video quality choices and group labels, with every
 * other type shown as a plain row.
 */
package com.syvonex.player.ui.event.menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OperationItem
{
	@NonNull public final OperationType	type;
	@Nullable public final String 		title;

	public OperationItem(@NonNull OperationType type)
	{
		this.type = type;
		this.title = null;
	}

	public OperationItem(@NonNull OperationType type, String title)
	{
		this.type = type;
		this.title = title;
	}

	public static boolean isSettingToggle(OperationType type)
	{
		return type == OperationType.SHOW_TAGS
			|| type == OperationType.USE_MOTIONS;
	}

	public static boolean isVideoQuality(OperationType type)
	{
		return type == OperationType.VIDEO_QUALITY;
	}

	public static boolean isGroupLabel(OperationType type) { return type == OperationType.GROUP_LABEL; }
}
