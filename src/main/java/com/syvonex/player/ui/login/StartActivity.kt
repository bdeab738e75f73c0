/*
 * Concrete start screen that uses all the behaviour inherited from DefaultStartActivity.
 */
package com.syvonex.player.ui.login

class StartActivity : DefaultStartActivity()
