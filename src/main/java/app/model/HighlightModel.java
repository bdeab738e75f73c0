/*
 * A Realm-stored highlight with a url, a name and an id primary key; it holds no logic beyond
 * accessors and toString.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HighlightModel extends RealmObject {

  private String url;

  private String name;

  /**
   * Realm requires this id to be unique among stored highlights.
   */
  @PrimaryKey
  private String id;

  /**
   * This is a boxed Boolean, so null, meaning unset, stays distinct from false through setActive
   * and getActive.
   */
  private Boolean isActive;

  public void setUrl(String url) {
    this.url = url;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setActive(Boolean active) {
    isActive = active;
  }

  public HighlightModel() {
  }

  public String getUrl() {
    return url;
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public Boolean getActive() {
    return isActive;
  }

  @Override
  public String toString() {
    return "HighlightModel{" +
            "url='" + url + '\'' +
            ", name='" + name + '\'' +
            ", id='" + id + '\'' +
            ", isActive=" + isActive +
            '}';
  }

}
