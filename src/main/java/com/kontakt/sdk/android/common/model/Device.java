package com.kontakt.sdk.android.common.model;

import java.util.UUID;

/**
 * A device as the cloud lists it, with its configuration.
 */
public class Device {

    private final String uniqueId;
    private final UUID id;
    private final Venue venue;
    private final Shuffles shuffles;
    private final String mac;
    private final UUID secureProximity;
    private final String secureNamespace;
    private final String firmware;
    private final String alias;
    private final DeviceType deviceType;
    private final Specification specification;
    private final Model model;
    private final UUID managerId;
    private final Integer actionsCount;
    private final Access access;
    private final String latitude;
    private final String longitude;
    private final String queriedBy;
    private final Config config;

    private Device(Builder builder) {
        this.uniqueId = builder.uniqueId;
        this.id = builder.id;
        this.venue = builder.venue;
        this.shuffles = builder.shuffles;
        this.mac = builder.mac;
        this.secureProximity = builder.secureProximity;
        this.secureNamespace = builder.secureNamespace;
        this.firmware = builder.firmware;
        this.alias = builder.alias;
        this.deviceType = builder.deviceType;
        this.specification = builder.specification;
        this.model = builder.model;
        this.managerId = builder.managerId;
        this.actionsCount = builder.actionsCount;
        this.access = builder.access;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.queriedBy = builder.queriedBy;
        this.config = builder.config;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public UUID getId() {
        return id;
    }

    public Venue getVenue() {
        return venue;
    }

    public Shuffles getShuffles() {
        return shuffles;
    }

    public String getMac() {
        return mac;
    }

    public UUID getSecureProximity() {
        return secureProximity;
    }

    public String getSecureNamespace() {
        return secureNamespace;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getAlias() {
        return alias;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public Specification getSpecification() {
        return specification;
    }

    public Model getModel() {
        return model;
    }

    public UUID getManagerId() {
        return managerId;
    }

    public Integer getActionsCount() {
        return actionsCount;
    }

    public Access getAccess() {
        return access;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getQueriedBy() {
        return queriedBy;
    }

    public Config getConfig() {
        return config;
    }

    public static class Builder {

        private String uniqueId;
        private UUID id;
        private Venue venue;
        private Shuffles shuffles;
        private String mac;
        private UUID secureProximity;
        private String secureNamespace;
        private String firmware;
        private String alias;
        private DeviceType deviceType;
        private Specification specification;
        private Model model;
        private UUID managerId;
        private Integer actionsCount;
        private Access access;
        private String latitude;
        private String longitude;
        private String queriedBy;
        private Config config;

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder venue(Venue venue) {
            this.venue = venue;
            return this;
        }

        public Builder shuffles(Shuffles shuffles) {
            this.shuffles = shuffles;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder secureProximity(UUID secureProximity) {
            this.secureProximity = secureProximity;
            return this;
        }

        public Builder secureNamespace(String secureNamespace) {
            this.secureNamespace = secureNamespace;
            return this;
        }

        public Builder firmware(String firmware) {
            this.firmware = firmware;
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder specification(Specification specification) {
            this.specification = specification;
            return this;
        }

        public Builder model(Model model) {
            this.model = model;
            return this;
        }

        public Builder managerId(UUID managerId) {
            this.managerId = managerId;
            return this;
        }

        public Builder actionsCount(Integer actionsCount) {
            this.actionsCount = actionsCount;
            return this;
        }

        public Builder access(Access access) {
            this.access = access;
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

        public Builder queriedBy(String queriedBy) {
            this.queriedBy = queriedBy;
            return this;
        }

        public Builder config(Config config) {
            this.config = config;
            return this;
        }

        public Device build() {
            return new Device(this);
        }
    }
}
