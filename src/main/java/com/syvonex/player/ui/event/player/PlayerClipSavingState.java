/*
 * Bundles an ordered list of string keys, a map from key to PersonalClip and one separate
 * PersonalClip into a Parcelable, so the three travel together through an Android Parcel and are
 * rebuilt by CREATOR. writeToParcel and the Parcel constructor must handle the three parts in the
 * same order: keys, then the map, then the clip.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.PersonalClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerClipSavingState implements Parcelable {

  public final ArrayList<String> clipKeys;
  public final HashMap<String, PersonalClip> clipsByKey;
  private PersonalClip clip;

  private PlayerClipSavingState(ArrayList<String> clipKeys,
      HashMap<String, PersonalClip> clipsByKey) {
    this.clipKeys = clipKeys;
    this.clipsByKey = clipsByKey;
  }

  public static final Creator<PlayerClipSavingState> CREATOR = new Creator<PlayerClipSavingState>() {
    @Override
    public PlayerClipSavingState createFromParcel(Parcel in) {
      return new PlayerClipSavingState(in);
    }

    @Override
    public PlayerClipSavingState[] newArray(int size) {
      return new PlayerClipSavingState[size];
    }
  };

  /**
   * Reads the layout writeParcelableMap produces: an int count, then that many key and value
   * pairs. A count of 0 yields an empty map, and the cast checks each value against clazz.
   */
  private static <V extends Parcelable> HashMap<String, V> readParcelableMap(Parcel in,
      Class<V> clazz) {
    final int size = in.readInt();
    final HashMap<String, V> result = new HashMap<>(size);
    for (int i = 0; i < size; i++) {
      result.put(in.readString(), clazz.cast(in.readParcelable(clazz.getClassLoader())));
    }
    return result;
  }

  private static <V extends Parcelable> void writeParcelableMap(Parcel dest, int flags,
      Map<String, V> map) {
    dest.writeInt(map.size());
    for (Map.Entry<String, V> entry : map.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeParcelable(entry.getValue(), flags);
    }
  }

  public PersonalClip getClip() {
    return clip;
  }

  public void setClip(PersonalClip clip) {
    this.clip = clip;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order here must match the Parcel constructor. A null clip is written as a null marker and
   * read back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(clipKeys);
    writeParcelableMap(dest, flags, clipsByKey);
    dest.writeParcelable(clip, flags);
  }

  /**
   * Starts with an empty key list and an empty map, so only the clip is supplied.
   */
  public PlayerClipSavingState(PersonalClip clip) {
    this(new ArrayList<>(), new HashMap<>());
    this.clip = clip;
  }

  protected PlayerClipSavingState(Parcel in) {
    this(in.createStringArrayList(),
         readParcelableMap(in, PersonalClip.class));
    clip = in.readParcelable(PersonalClip.class.getClassLoader());
  }
}
