package com.seldara.android.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A video ad with its playable and companion; file is the downloaded video, once cached.
 */
public final class VideoAd implements Parcelable {

  public String videoUrl;
  public String playableUrl;
  public String companionUrl;
  public Ad ad;
  public File file;

  /** The ad a video belongs to: when its exit button shows and which events report it. */
  public static final class Ad {
    /** Seconds; a negative value keeps the exit button hidden. */
    public int exitButtonDelay;
    public String startEvent;
    public String finishEvent;
  }

  public VideoAd() {}

  private VideoAd(Parcel in) {
    videoUrl = in.readString();
    playableUrl = in.readString();
    companionUrl = in.readString();
    ad = new Ad();
    ad.exitButtonDelay = in.readInt();
    ad.startEvent = in.readString();
    ad.finishEvent = in.readString();
    String path = in.readString();
    file = path != null ? new File(path) : null;
  }

  public boolean hasPlayable() {
    return playableUrl != null && !playableUrl.isEmpty();
  }

  public boolean hasCompanion() {
    return companionUrl != null && !companionUrl.isEmpty();
  }

  public boolean isDownloaded() {
    return file != null && file.isFile();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(videoUrl);
    out.writeString(playableUrl);
    out.writeString(companionUrl);
    out.writeInt(ad.exitButtonDelay);
    out.writeString(ad.startEvent);
    out.writeString(ad.finishEvent);
    out.writeString(file != null ? file.getPath() : null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
    @Override
    public VideoAd createFromParcel(Parcel in) {
      return new VideoAd(in);
    }

    @Override
    public VideoAd[] newArray(int size) {
      return new VideoAd[size];
    }
  };
}
