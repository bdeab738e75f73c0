/*
 * Immutable login request holding an email, a password and a device token, all fixed at
 * construction; toString prints each field inside a LoginData{...} wrapper.
 */
package com.syvonex.player.core.api.model.user;

public class LoginData {

	public final String email;
	public final String password;
	public final DeviceToken deviceToken;


	public LoginData(String email, String password, DeviceToken deviceToken) {
		this.email = email;
		this.password = password;
		this.deviceToken = deviceToken;
	}

	@Override public String toString() {
		return "LoginData{" +
					   "email='" + email + '\'' +
					   ", password='" + password + '\'' +
					   ", deviceToken=" + deviceToken +
					   '}';
	}
}
