package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Only name, id and status are set by the three-argument constructor; logo and key stay
 * null until their setters run.
 */
public class Competitor extends RealmObject {
  private String id;
  private String name;
  private String logo;
  private String status;
  @PrimaryKey
  private String key;

  /**
   * Realm needs a public no-argument constructor to build stored objects.
   */
  public Competitor(){
    super();
  }

  public Competitor(String name, String id, String status){
    super();
    this.id = id;
    this.name = name;
    this.status = status;
  }

  // A competitor's key is its id unchanged.
  public static String keyFor(String id) {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getKey() {
    return key;
  }

  public String getStatus() {
    return status;
  }

  public String getClubId() {
    return id;
  }

  public String getLogoUrl() {
    return logo;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setLogoUrl(String logo) {
    this.logo = logo;
  }


}
