/*
 * Immutable description of a firmware release: id, an importance flag, a description,
 * valid-version text, name, download url and optional file data. Instances come from JSON through
 * from, from a Parcel through CREATOR, or directly from Builder. Every path ends in the private
 * constructor, which caches the hash. The Parcel form is one Bundle whose keys writeToParcel and
 * createFromParcel share.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.http.FileData;
import com.kontakt.sdk.core.interfaces.model.IFirmware;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JSONUtils;

import java.util.UUID;

import org.json.JSONObject;

public class Firmware extends AbstractModel implements IFirmware{

    private final UUID id;
    private final boolean important;
    private final String description;
    private final String validVersions;
    private final String name;
    private final String url;
    private final FileData fileData;

    /**
     * Valid for the object's life because every field it covers is final.
     */
    private final int hashCode;

    private Firmware(final Builder builder) {
        super(builder.databaseId);
        this.id = builder.id;
        this.important = builder.important;
        this.description = builder.description;
        this.validVersions = builder.validVersions;
        this.name = builder.name;
        this.url = builder.url;
        this.fileData = builder.fileData;
        // The hash covers what equals compares: id, important, validVersions and description.
        this.hashCode = HashCodeBuilder.init()
                .append(id)
                .append(important)
                .append(validVersions)
                .append(description)
                .build();
    }

    @Override public UUID getId() {
        return id;
    }

    @Override public String getName() {
        return name;
    }

    @Override public String getDescription() {
        return description;
    }

    @Override public String getValidVersions() {
        return validVersions;
    }

    @Override public boolean isImportant() {
        return important;
    }

    @Override public String getUrl() {
        return url;
    }

    @Override public FileData getFileData() {
        return fileData;
    }

    /**
     * flags is ignored; every field goes into a single Bundle, with databaseId under its own key.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putSerializable("id", id);
        bundle.putBoolean("important", important);
        bundle.putString("validVersions", validVersions);
        bundle.putString("name", name);
        bundle.putString("description", description);
        bundle.putString("url", url);
        bundle.putInt("databaseId", databaseId);
        dest.writeBundle(bundle);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof Firmware)) {
            return false;
        }
        final Firmware that = (Firmware) o;
        // Name, url, fileData and databaseId do not take part, so two releases that differ only in
        // those are equal.
        return id.equals(that.id) &&
                important == that.important &&
                description.equals(that.description) &&
                validVersions.equals(that.validVersions);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Reads each key through JSONUtils, with false as the default for important and null for url.
     * The given FileData is stored as passed. databaseId keeps the Builder default of 0, because
     * the JSON path never sets it.
     */
    public static Firmware from(final JSONObject jsonObject, FileData fileData) {
        return new Builder()
                .setId(JSONUtils.getUUIDOrNull(jsonObject, "id"))
                .setImportant(JSONUtils.getBoolean(jsonObject, "important", false))
                .setValidVersions(JSONUtils.getStringOrNull(jsonObject, "validVersions"))
                .setName(JSONUtils.getStringOrNull(jsonObject, "name"))
                .setDescription(JSONUtils.getStringOrNull(jsonObject, "description"))
                .setUrl(JSONUtils.getString(jsonObject, "url", null))
                .setFile(fileData)
                .build();
    }

    public static final Parcelable.Creator<Firmware> CREATOR = new Parcelable.Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel source) {
            // The Bundle is read with this class's loader so the Serializable UUID under "id" can
            // be restored. The keys must stay in step with writeToParcel.
            final Bundle bundle = source.readBundle(getClass().getClassLoader());
            return new Builder()
                    .setId((UUID) bundle.getSerializable("id"))
                    .setImportant(bundle.getBoolean("important"))
                    .setDescription(bundle.getString("description"))
                    .setValidVersions(bundle.getString("validVersions"))
                    .setName(bundle.getString("name"))
                    .setUrl(bundle.getString("url"))
                    .setDatabaseId(bundle.getInt("databaseId"))
                    .build();
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };

    /**
     * Fields start at Java defaults, which are 0 for databaseId, false for important and null for
     * the rest, until a setter changes them. Each setter returns this Builder for chaining.
     */
    public static final class Builder {
        private int databaseId;
        private UUID id;
        private boolean important;
        private String validVersions;
        private String name;
        private String description;
        private String url;
        private FileData fileData;

        public Builder setDatabaseId(final int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setImportant(boolean important) {
            this.important = important;
            return this;
        }

        public Builder setValidVersions(String validVersions) {
            this.validVersions = validVersions;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFile(FileData file) {
            this.fileData = file;
            return this;
        }

        public Firmware build() {
            return new Firmware(this);
        }
    }
}
