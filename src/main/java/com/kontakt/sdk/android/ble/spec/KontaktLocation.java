/*
 * Holds one beacon location update (BLE channel, room, beacon-local time, motion flag and an
 * encoded string) as an immutable value built through the nested Builder. The Builder's setters
 * ignore -1 for the numeric fields and null for the string, which lets updateWith layer a newer
 * update over an older one and keep the older values wherever the newer one left a field unset.
 * Parceling writes and reads the fields in one fixed order. equals and hashCode compare all five
 * fields.
 */
package com.kontakt.sdk.android.ble.spec;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kontakt.io custom location update informations.
 */
public class KontaktLocation implements Parcelable {

    /**
     * The Builder starts bleChannel, roomId and localTimeMs at -1, so -1 here means no update ever
     * supplied a value.
     */
    private final int bleChannel;
    private final int roomId;
    private final long localTimeMs;
    private final boolean isMoving;
    private final String rawDataEncoded;

    private KontaktLocation(final Builder builder) {
        this.bleChannel = builder.bleChannel;
        this.isMoving = builder.isMoving;
        this.roomId = builder.roomId;
        this.localTimeMs = builder.localTimeMs;
        this.rawDataEncoded = builder.rawDataEncoded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, or fields are read into the
        // wrong slots. The boolean goes out as an int, 1 or 0.
        dest.writeInt(this.bleChannel);
        dest.writeInt(this.isMoving ? 1 : 0);
        dest.writeInt(this.roomId);
        dest.writeLong(this.localTimeMs);
        dest.writeString(this.rawDataEncoded);
    }

    private KontaktLocation(Parcel in) {
        this.bleChannel = in.readInt();
        // Any stored int other than 1 reads back as false.
        this.isMoving = in.readInt() == 1;
        this.roomId = in.readInt();
        this.localTimeMs = in.readLong();
        this.rawDataEncoded = in.readString();
    }

    public static final Parcelable.Creator<KontaktLocation> CREATOR = new Parcelable.Creator<KontaktLocation>() {
        public KontaktLocation createFromParcel(Parcel source) {
            return new KontaktLocation(source);
        }

        public KontaktLocation[] newArray(int size) {
            return new KontaktLocation[size];
        }
    };

    /**
     * @return BLE Channel on which beacon has been broadcasting when current update has occured
     */
    public int getBleChannel() {
        return bleChannel;
    }

    /**
     * @return true if beacon was moving.
     */
    public boolean isMoving() {
        return isMoving;
    }

    /**
     * @return Room in which beacon was detected.
     */
    public int getRoomId() {
        return roomId;
    }

    /**
     * @return local time of Beacon during this beacon update.
     */
    public long getLocalTimeMs() {
        return localTimeMs;
    }

    /**
     * @return encoded value of beacon location.
     */
    public String getRawDataEncoded() {
        return rawDataEncoded;
    }

    /**
     * Update location info with new beacon details.
     *
     * @param base    Currently available location info. May be null.
     * @param newData Next location update.
     * @return Combined location info.
     */
    @NotNull
    public static KontaktLocation updateWith(@Nullable KontaktLocation base, @NotNull KontaktLocation newData) {
        // A null base returns newData itself, not a merged copy.
        if (base == null) {
            return newData;
        }
        // Starts from base and applies each newData field through the sentinel-aware setters. For
        // example, with base roomId 5, a newData roomId of -1 keeps 5, while 7 replaces it.
        // isMoving is always taken from newData, because its setter has no sentinel.
        return new KontaktLocation.Builder(base)
                .bleChannel(newData.bleChannel)
                .roomId(newData.roomId)
                .localTimeMs(newData.localTimeMs)
                .isMoving(newData.isMoving)
                .rawDataEncoded(newData.rawDataEncoded)
                .build();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("KontaktLocation{");
        sb.append("bleChannel=").append(bleChannel);
        sb.append(", isMoving=").append(isMoving);
        sb.append(", roomId=").append(roomId);
        sb.append(", localTimeMs=").append(localTimeMs);
        sb.append(", rawDataEncoded=").append(rawDataEncoded);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KontaktLocation that = (KontaktLocation) o;

        if (bleChannel != that.bleChannel) return false;
        if (roomId != that.roomId) return false;
        if (localTimeMs != that.localTimeMs) return false;
        if (!Objects.equals(rawDataEncoded, that.rawDataEncoded))
            return false;
        return isMoving == that.isMoving;
    }

    @Override
    public int hashCode() {
        int result;
        result = bleChannel;
        result = 31 * result + (isMoving ? 1 : 0);
        result = 31 * result + roomId;
        // The cast keeps only the low 32 bits of the time, so times that differ only in their high
        // bits hash alike. Equal objects still hash equal.
        result = 31 * result + (int) localTimeMs;
        result = 31 * result + (rawDataEncoded != null ? rawDataEncoded.hashCode() : 0);
        return result;
    }

    public static class Builder {

        /**
         * These -1 defaults double as the "not set" sentinel that the setters below refuse to
         * store.
         */
        private int bleChannel = -1;
        private int roomId = -1;
        private long localTimeMs = -1;
        private boolean isMoving = false;
        private String rawDataEncoded;

        public Builder() {
            // Default constructor.
        }

        /**
         * Copies every field, sentinels included. updateWith uses this to start from the existing
         * location.
         */
        public Builder(KontaktLocation kontaktLocation) {
            this.bleChannel = kontaktLocation.bleChannel;
            this.roomId = kontaktLocation.roomId;
            this.localTimeMs = kontaktLocation.localTimeMs;
            this.isMoving = kontaktLocation.isMoving;
            this.rawDataEncoded = kontaktLocation.rawDataEncoded;
        }

        public Builder bleChannel(int bleChannel) {
            // Passing -1 leaves the current value in place rather than clearing it. This is how a
            // merge keeps base fields.
            if (bleChannel != -1) {
                this.bleChannel = bleChannel;
            }
            return this;
        }

        public Builder isMoving(boolean isMoving) {
            // There is no sentinel here, so false always overwrites an earlier true.
            this.isMoving = isMoving;
            return this;
        }

        public Builder roomId(int roomId) {
            if (roomId != -1) {
                this.roomId = roomId;
            }
            return this;
        }

        public Builder localTimeMs(long localTimeMs) {
            if (localTimeMs != -1) {
                this.localTimeMs = localTimeMs;
            }
            return this;
        }

        public Builder rawDataEncoded(String rawDataEncoded) {
            // A null argument keeps the previously held string, so a merge never erases encoded
            // data.
            if (rawDataEncoded != null) {
                this.rawDataEncoded = rawDataEncoded;
            }
            return this;
        }

        public KontaktLocation build() {
            // Builds from whatever the Builder holds. Unset numeric fields stay -1 and an unset
            // string stays null.
            return new KontaktLocation(this);
        }
    }
}
