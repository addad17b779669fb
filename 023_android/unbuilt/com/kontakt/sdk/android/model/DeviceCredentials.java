/*
 * Immutable credential record for one device, holding its unique id, a password and a master
 * password. It is built through Builder and carried across processes as a single Bundle whose keys
 * writeToParcel and CREATOR share. Equality and the cached hash use only the two passwords, so
 * records with different unique ids but the same passwords are equal.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.interfaces.model.IDevice;
import com.kontakt.sdk.core.util.HashCodeBuilder;

public class DeviceCredentials extends AbstractModel implements IDevice.Credentials {

    private final String beaconUniqueId;
    private final String password;
    private final String masterPassword;
    /**
     * Computed once in the constructor; it stays valid for the object's life because every field
     * it depends on is final.
     */
    private final int hashCode;

    private DeviceCredentials(final Builder builder) {
        // databaseId comes from the Builder, where it defaults to 0 when never set.
        super(builder.databaseId);
        this.beaconUniqueId = builder.beaconUniqueId;
        this.password = builder.password;
        this.masterPassword = builder.masterPassword;
        // Hashes the two passwords, which are all that equals compares.
        this.hashCode = HashCodeBuilder.init()
                .append(password)
                .append(masterPassword)
                .build();

    }

    @Override
    public String getBeaconUniqueId() {
        return beaconUniqueId;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getMasterPassword() {
        return masterPassword;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof DeviceCredentials)) {
            return false;
        }
        final DeviceCredentials that = (DeviceCredentials) o;
        // Ignores beaconUniqueId and databaseId.
        return (password.equals(that.password) && masterPassword.equals(that.masterPassword));
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Writes everything into one Bundle and ignores flags; the key "uniqueId" holds
     * beaconUniqueId.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putString("uniqueId", beaconUniqueId);
        bundle.putString("password", password);
        bundle.putString("masterPassword", masterPassword);
        bundle.putInt("databaseId", databaseId);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<DeviceCredentials> CREATOR = new Parcelable.Creator<DeviceCredentials>() {

        @Override
        public DeviceCredentials createFromParcel(android.os.Parcel source) {
            // Reads back the same four keys that writeToParcel wrote and rebuilds the record
            // through Builder, so the hash is computed again.
            Bundle deviceCredentialsBundle = source.readBundle(getClass().getClassLoader());
            return new DeviceCredentials.Builder()
                    .setDatabaseId(deviceCredentialsBundle.getInt("databaseId"))
                    .setBeaconUniqueId(deviceCredentialsBundle.getString("uniqueId"))
                    .setPassword(deviceCredentialsBundle.getString("password"))
                    .setMasterPassword(deviceCredentialsBundle.getString("masterPassword"))
                    .build();
        }

        @Override
        public DeviceCredentials[] newArray(int size) {
            return new DeviceCredentials[size];
        }
    };

    /**
     * Every setter returns this Builder. Unset strings stay null and databaseId stays 0. build can
     * be called more than once, and each call makes a separate instance from the current values.
     */
    public static class Builder {

        private String beaconUniqueId;
        private String password;
        private String masterPassword;
        private int databaseId;

        public Builder setBeaconUniqueId(String beaconUniqueId) {
            this.beaconUniqueId = beaconUniqueId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setMasterPassword(String masterPassword) {
            this.masterPassword = masterPassword;
            return this;
        }

        public Builder setDatabaseId(final int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public DeviceCredentials build() {
            return new DeviceCredentials(this);
        }
    }
}
