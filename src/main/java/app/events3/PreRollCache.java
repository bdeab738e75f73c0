/*
 * Keeps PersistedSession rows in Realm that record pre-roll downloads: url, local path, download
 * id and status. Each removal is paired with clearing the FileDownloader task and deleting the
 * local file. getPreRollPath picks an event's pre-roll url from the label of the list it is shown
 * in. resolveLocalPath maps a url to its stored path when the row's status is 0. Removals copy a
 * row's fields into a plain PersistedSession before deleting the rows, so the copy can still be
 * read afterwards; status values 1 and 2 are queried as downloading and retryable.
 */
package app.events3;

import android.content.Context;
import android.util.Log;

import app.model.EventModel;
import app.model.PersistedSession;
import app.util.AppUtils;
import app.util.ValidationUtils;

import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PreRollCache {

  private static final String TAG = "e";

  private Realm realm;

  public PreRollCache(Realm realm) {
    AppUtils.checkNotNull(realm, "Realm");
    this.realm = realm;
  }

  // Copies all stored pre-rolls and then removes them from the database.
  private List<PersistedSession> getAllPreRolls() {
    RealmResults<PersistedSession> results = realm.where(PersistedSession.class)
        .findAll();

    // Plain copies are needed because the managed rows become invalid once deleted below. Only
    // path, download id, url and status carry over, so fields such as retry times are not kept.
    List<PersistedSession> copyResults = new LinkedList<>();
    for (PersistedSession result : results) {
      PersistedSession copy = new PersistedSession();
      copy.setLocalPath(result.getLocalPath());
      copy.setDownloadId(result.getDownloadId());
      copy.setPreRollUrl(result.getPreRollUrl());
      copy.setDownloadStatus(result.getDownloadStatus());
      copyResults.add(copy);
    }

    // Must run after the copy loop, which still reads the rows.
    realm.executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        results.deleteAllFromRealm();
      }
    });

    return copyResults;
  }

  public static File getPreRollFile(Context context, Event event) {
    // Example: an event with unique id 42 maps to preRoll_42.mp4 in the cache directory; the
    // preRoll_ prefix is what trimCache and findLocalByUrl match on.
    return new File(context.getCacheDir(), "preRoll_" + event.getUniqueId() + ".mp4");
  }

  public static String getPreRollPath(Event event, EventLabel from) {
    String itemPreRollUrl = null;
    // Null is returned when the event, its media or its pre-rolls are missing, for demo labels,
    // and for labels not listed below.
    if (event != null
        && event.getMedia() != null
        && event.getMedia().getPreRolls() != null) {
      Event.Media.PreRolls preRoll = event.getMedia().getPreRolls();

      switch (from) {
        case UPCOMING:
        case DISCOVER_LIVE_GAMES:
          itemPreRollUrl = preRoll.getLive();
          break;

        case MY_TEAM:
        case MORE_VIDEOS:
        case FAVORITE:
          itemPreRollUrl = preRoll.getVod();
          break;

        case MY_CLIPS:
        case PERSONAL_HIGHLIGHT_FROM_CLIPS:
        case PERSONAL_HIGHLIGHT:
        case REMOTE_CLIPS:
          itemPreRollUrl = preRoll.getCutClip();
          break;

        case DOWNLOADED_VIDEOS:
          itemPreRollUrl = preRoll.getDownload();
          break;

        case DEMO:
        case DEMO_DEFAULT:
        case DEMO_PERSONAL:
          Log.i(TAG, "Skipping preRolls for Demo");
          break;

        default:
          Log.e(TAG, "Undefined event label; Cant play PreRolls; EventLabel = " + event.getEventLabel());
          break;
      }
    }
    return itemPreRollUrl;
  }

  public void savePreRoll(PersistedSession preRoll) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        Log.d(TAG, " UpdateDatabase addPreRollModelToDataBase retryTimes = " + preRoll.getRetryTimes() + " downloadID=" + preRoll.getDownloadId());
        // copyToRealmOrUpdate needs a primary key on PersistedSession and overwrites the row that
        // shares it rather than adding a second one.
        realm.copyToRealmOrUpdate(preRoll);
      }
    });
  }

  // Once more than five pre-rolls are cached, all of them are removed.
  public void trimCache(FileDownloader listener) {
    // Only rows whose path contains preRoll_, that is files named by getPreRollFile, count toward
    // the limit.
    final RealmResults<PersistedSession> results = realm.where(PersistedSession.class)
        .beginGroup()
        .contains("localPath", "preRoll_")
        .endGroup()
        .findAll();

    // Example: 6 such rows means 6 downloader entries cleared, 6 files deleted and 6 rows removed;
    // with 5 or fewer, nothing is touched.
    if (results != null && results.size() > 5) {
      for (PersistedSession result : results) {
        // Unlike deleteFile and deleteByUrl, this clears the downloader entry without checking
        // isServiceConnected.
        listener.clear(result.getDownloadId(), result.getLocalPath());
        File file = new File(result.getLocalPath());
        boolean isFileDeleted = file.delete();
        if (!isFileDeleted) {
          Log.w(TAG, "File was not removed:" + file.getName());
        }
      }

      // Rows are deleted only after the loop, which reads their ids and paths.
      realm.executeTransaction(new Realm.Transaction() {
        @Override public void execute(Realm realm) {
          results.deleteAllFromRealm();
        }
      });
    }
  }

  public void deleteFile(File file, FileDownloader listener) {
    // Every row with this exact path is deleted below, but only the first is copied for the
    // downloader and file cleanup.
    RealmResults<PersistedSession> results = realm.where(PersistedSession.class)
        .equalTo("localPath", file.getAbsolutePath())
        .findAll();

    if (results == null || results.isEmpty()) {
      return;
    }

    final PersistedSession existing = results.get(0);
    // The copy is made before the transaction because existing is invalid after
    // deleteAllFromRealm.
    final PersistedSession preRoll = new PersistedSession();
    preRoll.setLocalPath(existing.getLocalPath());
    preRoll.setDownloadId(existing.getDownloadId());
    preRoll.setPreRollUrl(existing.getPreRollUrl());
    preRoll.setDownloadStatus(existing.getDownloadStatus());

    realm.executeTransaction(new Realm.Transaction() {
      @Override public void execute(Realm realm) {
        Log.d(TAG, " Delete executed " + existing.getPreRollUrl());
        results.deleteAllFromRealm();
      }
    });

    // The downloader entry is cleared only while its service is connected; the file is deleted
    // either way.
    if (listener.isServiceConnected()) {
      listener.clear(preRoll.getDownloadId(), preRoll.getLocalPath());
    }

    File fileCopy = new File(preRoll.getLocalPath());
    boolean isFileDeleted = fileCopy.delete();
    if (!isFileDeleted) {
      Log.w(TAG, "File was not removed:" + fileCopy.getName());
    }
  }

  public void clearCache(FileDownloader listener) {
    // clearAllTaskData runs even when nothing is stored. The rows are already removed by getAllPreRolls
    // before any file is deleted, and a failed file delete does not bring them back.
    listener.clearAllTaskData();
    List<PersistedSession> results = getAllPreRolls();
    if (results.size() < 1) {
      Log.i(TAG, "No loaded files");
      return;
    }
    for (PersistedSession result : results) {
      File file = new File(result.getLocalPath());
      boolean isFileDeleted = file.delete();
      if (!isFileDeleted) {
        Log.w(TAG, "File was not removed:" + file.getName());
      }
    }
  }

  /**
   * Returns null for a blank url, for a url still bound to a downloaded-video event, and when no
   * row matches; otherwise it returns a copy of the removed row.
   */
  public PersistedSession deleteByUrl(FileDownloader listener, String url) {
    PersistedSession existing = null;

    if (!ValidationUtils.hasVisibleText(url)) {
      return existing;
    }

    // A pre-roll that a downloaded-video event still references is left in place, with its row and
    // file.
    if (!isBoundToEvent(url)) {
      existing = removeByUrl(url);
    } else {
      Log.i(TAG, " Can't be deleted; PreRollModel still using or not exists");
      return null;
    }

    // With no matching row or no stored path, neither the downloader nor the file is touched.
    if (existing != null && existing.getLocalPath() != null) {
      if (listener.isServiceConnected()) {
        listener.clear(existing.getDownloadId(), existing.getLocalPath());
      }

      File file = new File(existing.getLocalPath());
      boolean isFileDeleted = file.delete();
      if (!isFileDeleted) {
        Log.w(TAG, "File was not removed:" + file.getName());
      }
    } else {
      Log.i(TAG, "File was not removed: localPath == null");
    }

    return existing;
  }

  /**
   * Deletes every row with this url but returns an unmanaged copy of only the first, or null when
   * none match. Callers such as deleteByUrl read that copy after the rows are gone.
   */
  public PersistedSession removeByUrl(final String url) {
    RealmResults<PersistedSession> results = realm.where(PersistedSession.class)
        .equalTo("preRollUrl", url)
        .findAll();

    final PersistedSession result;
    if (results.size() > 0) {
      result = new PersistedSession();
      PersistedSession existing = results.get(0);
      result.setLocalPath(existing.getLocalPath());
      result.setDownloadId(existing.getDownloadId());
      result.setPreRollUrl(existing.getPreRollUrl());
      result.setDownloadStatus(existing.getDownloadStatus());

      realm.executeTransaction(new Realm.Transaction() {
        @Override public void execute(Realm realm) {
          Log.d(TAG, " Delete executed " + url);
          results.deleteAllFromRealm();
        }
      });
    } else {
      result = null;
    }
    return result;
  }

  public RealmResults<PersistedSession> findByUrl(String preRollUrl) {
    Log.d(TAG, " getPreRollModelFromDataBase preRollUrl = " + preRollUrl);
    return realm.where(PersistedSession.class)
        .equalTo("preRollUrl", preRollUrl)
        .findAll();
  }

  public RealmResults<PersistedSession> findRetryable() {
    return realm.where(PersistedSession.class)
        .equalTo("downloadStatus", 2)
        .findAll();
  }

  public RealmResults<PersistedSession> findDownloading() {
    return realm.where(PersistedSession.class)
        .equalTo("downloadStatus", 1)
        .findAll();
  }

  // Returns the stored local path for the url when its status is 0, else the url itself.
  public String resolveLocalPath(String url) {
    // A blank url gives null instead of being returned as it is.
    if (!ValidationUtils.hasVisibleText(url)) {
      return null;
    }
    RealmResults<PersistedSession> realmResults = findByUrl(url);

    Log.d(TAG, " getPreRollModelFromDataBase(url) realmResults.size() = " + realmResults.size());

    // Example: a row for url U with status 0 and local path P yields P; status 1 or no row yields
    // U. With duplicates, only the first row is considered.
    if (realmResults.size() >= 1) {
      if (realmResults.size() > 1) {
        Log.e(TAG, "Error occures; PreRollModel has duplicate ");
      }

      PersistedSession existing = realmResults.get(0);
      if (existing.getDownloadStatus() == 0) {
        url = existing.getLocalPath();
      }
    }

    return url;
  }

  /**
   * Opposite path filter to trimCache: rows for this url whose local path lacks preRoll_, that is
   * files not named by getPreRollFile.
   */
  public RealmResults<PersistedSession> findLocalByUrl(String preRollUrl) {
    Log.d(TAG, " getPreRollModelFromDataBase preRollUrl = " + preRollUrl);
    return realm.where(PersistedSession.class)
        .equalTo("preRollUrl", preRollUrl)
        .beginGroup()
        .not()
        .contains("localPath", "preRoll_")
        .endGroup()
        .findAll();
  }

  public boolean isBoundToEvent(final String url) {
    // Matches events labelled DOWNLOADED_VIDEOS whose pre-roll download url equals url; any match
    // counts the pre-roll as bound.
    RealmResults<EventModel> eventModelList = realm.where(EventModel.class)
        .equalTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
        .equalTo("mediaModel.preRolls.downloadUrl", url)
        .findAll();

    Log.d(TAG, "hasBindObjects eventModelList = " + eventModelList.size());

    return eventModelList.size() != 0;
  }
}
