package app.model;

import io.realm.RealmObject;

/**
 * Only id, name and logoUrl are set by the three-argument constructor; shortName and code stay
 * null until their setters run.
 */
public class Competitor extends RealmObject {
  private String id;
  private String name;
  private String logoUrl;
  private String shortName;
  private String code;

  /**
   * Realm needs a public no-argument constructor to build stored objects.
   */
  public Competitor(){
    super();
  }

  public Competitor(String id, String name, String logoUrl){
    super();
    this.id = id;
    this.name = name;
    this.logoUrl = logoUrl;
  }

  // A competitor's key is its id unchanged.
  public static String createKey(String id) {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }

  public String getShortName() {
    return shortName;
  }

  public String getId() {
    return id;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }


}
