package app.model;

import io.realm.RealmObject;

public class PersistedSession extends RealmObject {

  private String accessToken;
  private String userId;
  /**
   * This is a lifetime in seconds, so 3600 is one hour.
   */
  private int ttlSeconds;
  private int refreshCount;
  /**
   * retries has no setter, so on this class it is fixed by the constructor.
   */
  private int retries;

  public PersistedSession() {
  }

  /**
   * Arguments are stored as given, with no check for null strings or negative counts.
   */
  public PersistedSession(String accessToken, String userId, int ttlSeconds, int refreshCount, int retries) {
    this.accessToken = accessToken;
    this.userId = userId;
    this.ttlSeconds = ttlSeconds;
    this.refreshCount = refreshCount;
    this.retries = retries;
  }

  public int getTtlSeconds() {
    return ttlSeconds;
  }

  public int getRefreshCount() {
    return refreshCount;
  }

  public String getUserId() {
    return userId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public int getRetries() {
    return retries;
  }

  public void setTtlSeconds(int ttlSeconds) {
    this.ttlSeconds = ttlSeconds;
  }

  public void setRefreshCount(int refreshCount) {
    this.refreshCount = refreshCount;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

}
