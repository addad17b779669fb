package com.kontakt.sdk.android.common.model;

import java.util.List;

/**
 * The identifiers a shuffling device will broadcast next.
 */
public class Shuffles {

    private final List<EddystoneUid> eddystoneShuffles;
    private final List<IBeaconId> iBeaconShuffles;

    private Shuffles(Builder builder) {
        this.eddystoneShuffles = builder.eddystoneShuffles;
        this.iBeaconShuffles = builder.iBeaconShuffles;
    }

    public List<EddystoneUid> getEddystoneShuffles() {
        return eddystoneShuffles;
    }

    public List<IBeaconId> getIBeaconShuffles() {
        return iBeaconShuffles;
    }

    public static class Builder {

        private List<EddystoneUid> eddystoneShuffles;
        private List<IBeaconId> iBeaconShuffles;

        public Builder eddystoneShuffles(List<EddystoneUid> eddystoneShuffles) {
            this.eddystoneShuffles = eddystoneShuffles;
            return this;
        }

        public Builder iBeaconShuffles(List<IBeaconId> iBeaconShuffles) {
            this.iBeaconShuffles = iBeaconShuffles;
            return this;
        }

        public Shuffles build() {
            return new Shuffles(this);
        }
    }
}
