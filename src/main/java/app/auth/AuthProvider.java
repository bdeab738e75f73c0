package app.auth;

/**
 * The player-SDK credentials (token and signature) sent with SDK host requests; {@link AuthSession} holds them.
 */
public interface AuthProvider {
    String getToken();

    String getSignature();
}
