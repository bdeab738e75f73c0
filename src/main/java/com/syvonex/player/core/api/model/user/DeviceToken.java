package com.syvonex.player.core.api.model.user;

/**
 * A push (FCM) token and the model of the device it belongs to.
 */
public class DeviceToken {

	public final String token;
	public final String model;

	public DeviceToken(String token, String model) {
		this.token = token;
		this.model = model;
	}

	@Override public String toString() {
		return "DeviceToken{" +
					   "token='" + token + '\'' +
					   ", model='" + model + '\'' +
					   '}';
	}
}
