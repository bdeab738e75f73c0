package app.model;

import io.realm.RealmObject;

/**
 * The four logo URLs are stored independently. Nothing here picks one over another, so a caller
 * choosing among them must expect any of them to be null.
 */
public class LogosRealm extends RealmObject {
  private String primaryUrl;
  private String secondaryUrl;
  private String tertiaryUrl;
  private String fallbackUrl;

  public void setTertiaryUrl(String tertiaryUrl) {
    this.tertiaryUrl = tertiaryUrl;
  }

  public void setFallbackUrl(String fallbackUrl) {
    this.fallbackUrl = fallbackUrl;
  }

  public void setPrimaryUrl(String primaryUrl) {
    this.primaryUrl = primaryUrl;
  }

  public void setSecondaryUrl(String secondaryUrl) {
    this.secondaryUrl = secondaryUrl;
  }

  public LogosRealm() {
  }

  public String getTertiaryUrl() {
    return tertiaryUrl;
  }

  public String getFallbackUrl() {
    return fallbackUrl;
  }

  public String getPrimaryUrl() {
    return primaryUrl;
  }

  public String getSecondaryUrl() {
    return secondaryUrl;
  }
}
