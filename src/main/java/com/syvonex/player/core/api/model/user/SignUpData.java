/*
 * Registration request whose text fields are final, while picture and deviceToken are public and
 * may be replaced after construction. The constructor takes state last, after picture and
 * deviceToken, so arguments must follow that order rather than the field order.
 */
package com.syvonex.player.core.api.model.user;

public class SignUpData {


	public final String fullName;
	public final String country;
	public final String email;
	public final String password;
	public final String repeatPassword;
	public final String state;
	public String picture;
	public DeviceToken deviceToken;


	public SignUpData(String fullName, String country, String email, String password, String repeatPassword, String picture, DeviceToken deviceToken, String state) {
		this.fullName = fullName;
		this.country = country;
		this.email = email;
		this.password = password;
		this.repeatPassword = repeatPassword;
		this.picture = picture;
		this.deviceToken = deviceToken;
		this.state = state;
	}
}
