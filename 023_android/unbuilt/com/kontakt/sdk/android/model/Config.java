/*
 * Holds one device configuration, the beacon broadcast values for one device, as an immutable
 * value keyed by the device's unique id. It is made through Builder, either from JSON by from() or
 * from a Parcel by CREATOR. writeToParcel stores every field, databaseId included, in one Bundle
 * that createFromParcel reads back under the same keys. Equality and the cached hash code use only
 * uniqueId, so two configs for the same device are equal whatever their major, minor, power or
 * interval.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.interfaces.model.IConfig;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JSONUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Single device configuration.
 */
public class Config extends AbstractModel implements IConfig, Parcelable {

  private final UUID id;
  private final String uniqueId;
  private final UUID proximityUUID;
  private final int major,
      minor,
      txPower,
      interval;

  /**
   * Computed once in the constructor; uniqueId is final, so it cannot drift from what equals
   * compares.
   */
  private final int hashCode;

  /**
   * Package-private rather than private, so code in this package can construct a Config directly
   * from a Builder.
   */
  Config(Builder builder) {
    super(builder.databaseId);
    this.id = builder.id;
    this.uniqueId = builder.uniqueId;
    this.proximityUUID = builder.proximityUUID;
    this.major = builder.major;
    this.minor = builder.minor;
    this.txPower = builder.txPower;
    this.interval = builder.interval;

    // Hashes only uniqueId, which is all that equals compares.
    this.hashCode = HashCodeBuilder.init()
        .append(uniqueId)
        .build();
  }

  /**
   * Identifier of the configuration.
   *
   * @return id
   */
  public UUID getId() {
    return id;
  }

  /**
   * Unique id of the device.
   *
   * @return device unique id
   */
  @Override
  public String getDeviceUniqueId() {
    return uniqueId;
  }

  /**
   * Proximity {@link UUID} of the device.
   *
   * @return {@link UUID}
   */
  @Override
  public UUID getProximityUUID() {
    return proximityUUID;
  }

  /**
   * Device major.
   *
   * @return major
   */
  @Override
  public int getMajor() {
    return major;
  }

  /**
   * Device minor.
   *
   * @return minor
   */
  @Override
  public int getMinor() {
    return minor;
  }

  /**
   * Broadcasting power level of the device.
   *
   * @return tx power
   */
  @Override
  public int getTxPower() {
    return txPower;
  }

  /**
   * Broadcasting interval of the device, time between next advertisement
   * packets.
   *
   * @return beacon interval
   */
  @Override
  public int getInterval() {
    return interval;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if ((object == null) || !(object instanceof Config)) {
      return false;
    }

    Config config = (Config) object;
    // major, minor, txPower, interval, proximityUUID, id and databaseId are not compared.
    return this.uniqueId.equals(config.uniqueId);
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle(this.getClass()
        .getClassLoader());

    bundle.putSerializable("id", id);
    bundle.putString("uniqueId", uniqueId);
    // The proximity UUID is stored under the key "proximity", the same name from() reads from
    // JSON, and must be read back under that key.
    bundle.putSerializable("proximity", proximityUUID);
    bundle.putInt("major", major);
    bundle.putInt("minor", minor);
    bundle.putInt("txPower", txPower);
    bundle.putInt("interval", interval);
    bundle.putInt("databaseId", databaseId);

    dest.writeBundle(bundle);
  }

  public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {

    @Override
    public Config createFromParcel(Parcel source) {

      Bundle bundle = source.readBundle(this.getClass()
          .getClassLoader());

      // Each key read here matches one written in writeToParcel; a key that does not match comes
      // back as null, or 0 for the ints, without any error.
      Builder builder = new Config.Builder()
          .setId((UUID) bundle.getSerializable("id"))
          .setDeviceUniqueId(bundle.getString("uniqueId"))
          .setProximityUUID((UUID) bundle.getSerializable("proximity"))
          .setMajor(bundle.getInt("major"))
          .setMinor(bundle.getInt("minor"))
          .setTxPower(bundle.getInt("txPower"))
          .setInterval(bundle.getInt("interval"))
          .setDatabaseId(bundle.getInt("databaseId"));

      return builder.build();
    }

    @Override
    public Config[] newArray(int size) {
      return new Config[size];
    }
  };

  /**
   * Creates a configuration from its JSON representation.
   *
   * @param config JSON object
   * @return Config
   */
  public static Config from(JSONObject config) {
    // Missing numeric keys fall back to 0 through getInt. from() therefore always calls
    // setTxPower, so a JSON config without txPower gets 0 rather than the Builder's -1. databaseId
    // is never set here and stays 0.
    return new Builder()
        .setId(JSONUtils.getUUIDOrNull(config, "id"))
        .setDeviceUniqueId(JSONUtils.getStringOrNull(config, "uniqueId"))
        .setProximityUUID(JSONUtils.getUUIDOrNull(config, "proximity"))
        .setMajor(JSONUtils.getInt(config, "major", 0))
        .setMinor(JSONUtils.getInt(config, "minor", 0))
        .setTxPower(JSONUtils.getInt(config, "txPower", 0))
        .setInterval(JSONUtils.getInt(config, "interval", 0))
        .build();
  }

  public static class Builder {

    int databaseId;

    private UUID id,
        proximityUUID;
    private String uniqueId;

    /**
     * Defaults apply only when a setter is never called: txPower starts at -1, while major, minor
     * and interval start at 0.
     */
    private int major = 0,
        minor = 0,
        txPower = -1,
        interval = 0;

    public Config build() {
      return new Config(this);
    }

    public Builder setDatabaseId(int databaseId) {
      this.databaseId = databaseId;
      return this;
    }

    public Builder setDeviceUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
      return this;
    }

    public Builder setId(UUID id) {
      this.id = id;
      return this;
    }

    public Builder setProximityUUID(UUID proximity) {
      this.proximityUUID = proximity;
      return this;
    }

    public Builder setMajor(int major) {
      this.major = major;
      return this;
    }

    public Builder setMinor(int minor) {
      this.minor = minor;
      return this;
    }

    public Builder setTxPower(int txPower) {
      this.txPower = txPower;
      return this;
    }

    public Builder setInterval(int interval) {
      this.interval = interval;
      return this;
    }
  }
}
