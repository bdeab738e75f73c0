/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.syvonex.player.ui.event.hls_test;

import android.app.Activity;

public class PlayerActivity extends Activity
{
}
