/*
 * Models an action that links a device to a piece of content, with its URL, MIME type, length in
 * bytes, category, proximity and a public flag. Instances are made only through Builder: from JSON
 * by from(), from a Parcel by CREATOR, or directly. writeToParcel writes a Bundle and then, when
 * allowed, the device's own parcel right behind it. createFromParcel reads in that same order,
 * using a boolean in the Bundle to know whether device bytes follow. Equality and the cached hash
 * code use id, contentLength, contentUrl and contentType, and ignore device, proximity, category,
 * file data and the public flag.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.ContentCategory;
import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.http.FileData;
import com.kontakt.sdk.core.interfaces.model.IAction;
import com.kontakt.sdk.core.interfaces.model.IContentAction;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JSONUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action that points to content assigned to a device.
 */
public class ContentAction extends AbstractModel implements IContentAction<Device> {

  private final UUID id;
  private final Proximity proximity;
  private final Device device;

  private final int contentLength;

  private final String contentType,
      contentUrl;

  private final ContentCategory contentCategory;

  private final FileData fileData;

  private final boolean isPublic;

  private final int hashCode;

  private ContentAction(Builder builder) {
    super(builder.databaseId);
    this.id = builder.id;
    this.proximity = builder.proximity;
    this.device = builder.device;
    this.contentLength = builder.contentLength;
    this.contentType = builder.contentType;
    this.contentUrl = builder.contentUrl;
    this.contentCategory = builder.contentCategory;
    this.fileData = builder.fileData;
    this.isPublic = builder.isPublic;

    // Hashes what equals checks: id, contentLength, contentUrl and contentType.
    this.hashCode = HashCodeBuilder.init()
        .append(id)
        .append(contentLength)
        .append(contentUrl)
        .append(contentType)
        .build();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o == null) || !(o instanceof ContentAction)) {
      return false;
    }

    ContentAction contentAction = (ContentAction) o;
    return contentAction.id.equals(this.id)
        && contentAction.contentLength == this.contentLength
        && contentAction.contentUrl.equals(this.contentUrl)
        && contentAction.contentType.equals(this.contentType);
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  /**
   * Kontakt.io Identifier
   *
   * @return id
   */
  public UUID getId() {
    return id;
  }

  @Override
  public Proximity getProximity() {
    return proximity;
  }

  /**
   * Fixed for this class: every content action reports CONTENT, whatever its fields hold.
   */
  public IAction.ActionType getType() {
    return IAction.ActionType.CONTENT;
  }

  @Override
  public Device getDevice() {
    return device;
  }

  public boolean isPublic() {
    return isPublic;
  }

  /**
   * Content Length in bytes
   *
   * @return Content Length in bytes
   */
  public int getContentLength() {
    return contentLength;
  }

  /**
   * Content (MIME) Type
   *
   * @return content type
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * Link to the content
   *
   * @return content url
   */
  public String getContentUrl() {
    return contentUrl;
  }

  /**
   * category to which this content action is assigned to
   *
   * @return category
   */
  public ContentCategory getContentCategory() {
    return contentCategory;
  }

  /**
   * File data of the content, if set
   *
   * @return file data
   */
  public FileData getFileData() {
    return fileData;
  }

  public static final Parcelable.Creator<ContentAction> CREATOR = new Parcelable.Creator<ContentAction>() {

    @Override
    public ContentAction createFromParcel(Parcel in) {
      Builder builder = new Builder();

      // Reading the Bundle advances the parcel past it, to the position where Beacon.CREATOR below
      // expects the beacon's bytes to start.
      Bundle bundle = in.readBundle(this.getClass()
          .getClassLoader());

      // the beacon, if any, follows the bundle in the parcel
      if (bundle.getBoolean("parcelable_has_beacon")) {
        builder.setDevice(Beacon.CREATOR
            .createFromParcel(in));
      }

      // fileData is not restored, so a parcel round trip resets it to null. The device is also
      // restored only when the beacon was written after the bundle.
      builder.setId((UUID) bundle.getSerializable("id"))
          .setPublic(bundle.getBoolean("isPublic"))
          .setProximity((Proximity) bundle.getSerializable("proximity"))
          .setContentLength(bundle.getInt("contentLength"))
          .setContentType(bundle.getString("contentType"))
          .setContentUrl(bundle.getString("content"))
          .setContentCategory((ContentCategory) bundle.getSerializable("contentCategory"))
          .setDatabaseId(bundle.getInt("databaseId"));

      return builder.build();
    }

    @Override
    public ContentAction[] newArray(int size) {
      return new ContentAction[size];
    }
  };

  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle(this.getClass()
        .getClassLoader());

    bundle.putSerializable("id", id);
    bundle.putSerializable("proximity", proximity);
    // The device is also put in the Bundle as a Parcelable, but createFromParcel never reads this
    // key; it rebuilds the device only from the beacon written after the Bundle.
    bundle.putParcelable("device", device);
    bundle.putInt("contentLength", contentLength);
    bundle.putString("contentType", contentType);
    bundle.putString("content", contentUrl);
    bundle.putSerializable("contentCategory", contentCategory);
    bundle.putInt("databaseId", databaseId);
    bundle.putBoolean("isPublic", isPublic);

    // flags == 2 leaves the beacon out of the parcel
    boolean shouldParcelBeacon = flags != 2
        && device != null;

    // Stored inside the Bundle so the reader learns whether beacon bytes follow before it reads
    // past the Bundle.
    bundle.putBoolean("parcelable_has_beacon", shouldParcelBeacon);
    dest.writeBundle(bundle);

    // Must run after writeBundle, because the reader expects the beacon directly behind the
    // Bundle. When the device is null or flags is 2, nothing is written here and the stored flag
    // is false.
    if (shouldParcelBeacon) {
      // Hands the device a fixed flags value of 4 instead of the caller's flags.
      device.writeToParcel(dest, 4);
    }
  }

  /**
   * Builds an action from its JSON form and passes isPublic both to the action and to any nested
   * device parsed by Beacon.from. A missing proximity key makes getString throw JSONException,
   * which is rethrown as IllegalArgumentException. id, contentType and content fall back to null,
   * contentLength falls back to 0, and a missing contentCategory becomes UNKNOWN. databaseId is
   * left at 0.
   */
  public static ContentAction from(JSONObject contentAction, boolean isPublic,
      FileData fileData) {
    try {
      return new Builder()
          .setId(JSONUtils.getUUIDOrNull(contentAction, "id"))
          .setDevice(JSONUtils.hasJSONKey(contentAction, "device")
              ? Beacon.from(contentAction.getJSONObject("device"), isPublic)
              : null)
          .setProximity(Proximity.valueOf(contentAction.getString("proximity")))
          .setContentLength(JSONUtils.getInt(contentAction, "contentLength", 0))
          .setContentType(JSONUtils.getStringOrNull(contentAction, "contentType"))
          .setContentUrl(JSONUtils.getStringOrNull(contentAction, "content"))
          .setPublic(isPublic)
          .setFileData(fileData)
          .setContentCategory(JSONUtils.hasJSONKey(contentAction, "contentCategory")
              ? ContentCategory.valueOf(contentAction.getString("contentCategory"))
              : ContentCategory.UNKNOWN)
          .build();
    }
    catch (JSONException e) {
      // Wraps the checked JSON exception so that callers of from() need no throws clause of their
      // own.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Same as the three-argument form with no file data, so getFileData() returns null.
   */
  public static ContentAction from(JSONObject content, boolean isPublic) {
    return from(content, isPublic, null);
  }

  /**
   * Any field left unset stays null, 0 or false, and build() hands every value to the constructor
   * without checks.
   */
  public static class Builder {

    private int databaseId;

    private UUID id;
    private Proximity proximity;
    private Device device;

    private int contentLength;

    private String contentType,
        contentUrl;
    private ContentCategory contentCategory;
    private FileData fileData;

    private boolean isPublic;

    public Builder setDatabaseId(int databaseId) {
      this.databaseId = databaseId;
      return this;
    }

    public Builder setId(UUID id) {
      this.id = id;
      return this;
    }

    public Builder setPublic(boolean isPublic) {
      this.isPublic = isPublic;
      return this;
    }

    public Builder setProximity(Proximity proximity) {
      this.proximity = proximity;
      return this;
    }

    public Builder setDevice(Device device) {
      this.device = device;
      return this;
    }

    public Builder setContentLength(int contentLength) {
      this.contentLength = contentLength;
      return this;
    }

    public Builder setContentType(String contentType) {
      this.contentType = contentType;
      return this;
    }

    public Builder setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    public Builder setContentCategory(ContentCategory contentCategory) {
      this.contentCategory = contentCategory;
      return this;
    }

    public Builder setFileData(FileData fileData) {
      this.fileData = fileData;
      return this;
    }

    public ContentAction build() {
      return new ContentAction(this);
    }
  }
}
