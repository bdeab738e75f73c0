package app.model;

import io.realm.RealmObject;

public class MediaRealm extends RealmObject {
  private ShareEventModel shareEvent;
  private LogosRealm logos;


  public MediaRealm() {
  }

  /**
   * Null links are skipped. shareEvent and logos are handled before e1() is called on this object,
   * because they are reached through its getters.
   */
  public void deleteCascade(){
    if (getShareEvent() != null) {
      getShareEvent().e1();
    }
    if (getLogos() != null) {
      getLogos().e1();
    }
    e1();
  }

  public LogosRealm getLogos() {
    return logos;
  }

  public ShareEventModel getShareEvent() {
    return shareEvent;
  }

  public void setLogos(LogosRealm logos) {
    this.logos = logos;
  }

  public void setShareEvent(ShareEventModel shareEvent) {
    this.shareEvent = shareEvent;
  }
}
