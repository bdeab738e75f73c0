package com.syvonex.player.ui.event.menu;

/**
 * The type of actions performed in the Menu view
 */
public enum OperationType
{
	SHARE,
	DOWNLOAD,

	SHOW_TAGS,

	USE_MOTIONS,
	ADD_TAG,


	/**
	 * A heading row with no click handling. It shows only the item title.
	 */
	GROUP_LABEL,
	VIDEO_QUALITY,

	TEST_HLS,

	ANNOTATE
}
