package com.kontakt.sdk.android.common.model;

import java.util.UUID;

/**
 * A place that devices are assigned to.
 */
public class Venue {

    private final UUID id;
    private final String name;
    private final String description;
    private final String coverType;
    private final String imageUrl;
    private final Access access;
    private final Integer devicesCount;
    private final String latitude;
    private final String longitude;

    private Venue(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.coverType = builder.coverType;
        this.imageUrl = builder.imageUrl;
        this.access = builder.access;
        this.devicesCount = builder.devicesCount;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverType() {
        return coverType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Access getAccess() {
        return access;
    }

    public Integer getDevicesCount() {
        return devicesCount;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public static class Builder {

        private UUID id;
        private String name;
        private String description;
        private String coverType;
        private String imageUrl;
        private Access access;
        private Integer devicesCount;
        private String latitude;
        private String longitude;

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder coverType(String coverType) {
            this.coverType = coverType;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder access(Access access) {
            this.access = access;
            return this;
        }

        public Builder devicesCount(Integer devicesCount) {
            this.devicesCount = devicesCount;
            return this;
        }

        public Builder latitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Venue build() {
            return new Venue(this);
        }
    }
}
