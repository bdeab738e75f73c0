package app.model;

import io.realm.RealmObject;

public class MediaRealm extends RealmObject {
  private ShareEventModel preRolls;
  private LogosRealm logos;


  public MediaRealm() {
  }

  /**
   * Null links are skipped. preRolls and logos are handled before deleteFromRealm() is called on this object,
   * because they are reached through its getters.
   */
  public void deleteCascade(){
    if (getPreRolls() != null) {
      getPreRolls().deleteFromRealm();
    }
    if (getLogos() != null) {
      getLogos().deleteFromRealm();
    }
    deleteFromRealm();
  }

  public LogosRealm getLogos() {
    return logos;
  }

  public ShareEventModel getPreRolls() {
    return preRolls;
  }

  public void setLogos(LogosRealm logos) {
    this.logos = logos;
  }

  public void setPreRolls(ShareEventModel preRolls) {
    this.preRolls = preRolls;
  }
}
