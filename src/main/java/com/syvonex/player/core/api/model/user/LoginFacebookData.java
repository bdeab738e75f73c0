/*
 * Immutable login request pairing an account id and its token with a country and a device token,
 * all set once by the constructor.
 */
package com.syvonex.player.core.api.model.user;

public class LoginFacebookData {


	public final String  id;

	public final String token;
	public final String country;
	public final DeviceToken deviceToken;

	public LoginFacebookData(String id, String token, String country, DeviceToken deviceToken) {
		this.id = id;
		this.token = token;
		this.country = country;
		this.deviceToken = deviceToken;
	}
}
