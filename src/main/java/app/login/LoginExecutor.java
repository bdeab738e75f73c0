/*
 * Names the four flows a login-type request can belong to.
 */
package app.login;

public enum LoginExecutor {
    LOGIN_EXECUTOR, SIGN_UP_EXECUTOR, FACEBOOK_LOGIN_EXECUTOR, RESET_PASSWORD;
}
