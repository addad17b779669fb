/*
 * Holds the immutable fields of a beacon-style device that concrete subclasses share. The fields
 * come either from a Builder or from a Bundle followed by more Parcel data. writeToParcel and the
 * Bundle-plus-Parcel constructor must agree on the data order. The Bundle carries scalar fields
 * and two boolean markers. After it, the Parcel carries an optional Venue, then the content-action
 * count and items, then the browser-action count and items. Subclasses add their own Bundle
 * entries through parcelProperties. Equality and hashing use only device type, proximity UUID,
 * major and minor, and the static from hands JSON to Beacon.from or CloudBeacon.from according to
 * its deviceType string.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.interfaces.model.IDevice;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public abstract class Device extends AbstractModel implements IDevice<ContentAction, BrowserAction, Venue> {

    private final UUID id;
    private final String uniqueId;
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final String name;
    private final String alias;
    private final DeviceType deviceType;
    private final UUID managerId;
    private final int interval;
    private final int txPower;
    /**
     * Stored exactly as given; it is not derived from the sizes of the two action lists, so it can
     * differ from them.
     */
    private final int actionsCount;
    private final List<ContentAction> contentActions;
    private final List<BrowserAction> browserActions;
    private final Venue venue;

    /**
     * The action lists are wrapped in read-only views, not copied, so adding to the same Builder's
     * lists afterwards shows through this device's getters.
     */
    protected Device(final Builder builder) {
        super(builder.databaseId);
        this.id = builder.id;
        this.alias = builder.alias;
        this.proximityUUID = builder.proximityUUID;
        this.major = builder.major;
        this.minor = builder.minor;
        this.interval = builder.interval;
        this.name = builder.name;
        this.txPower = builder.txPower;
        this.venue = builder.venue;
        this.uniqueId = builder.uniqueId;
        this.deviceType = builder.deviceType;
        this.managerId = builder.managerId;
        this.actionsCount = builder.actionsCount;
        this.browserActions = Collections.unmodifiableList(builder.browserActions);
        this.contentActions = Collections.unmodifiableList(builder.contentActions);
    }

    /**
     * The Parcel must be positioned right after the Bundle that writeToParcel wrote, because the
     * venue and action records are read from it in the same order they were written.
     */
    protected Device(final Bundle bundle, final Parcel in) {
        super(bundle.getInt("databaseId"));
        this.id = (UUID) bundle.getSerializable("id");
        this.proximityUUID = (UUID) bundle.getSerializable("proximity");
        this.major = bundle.getInt("major");
        this.minor = bundle.getInt("minor");
        this.interval = bundle.getInt("interval");
        this.name = bundle.getString("name");
        this.alias = bundle.getString("alias");
        this.txPower = bundle.getInt("txPower");
        this.uniqueId = bundle.getString("uniqueId");
        this.actionsCount = bundle.getInt("actions_count");
        this.deviceType = (DeviceType) bundle.getSerializable("deviceType");
        // Of all the fields, deviceType is the only one checked here; a Bundle without it stops
        // construction with the Preconditions failure.
        Preconditions.checkNotNull(deviceType, "Device Type missing while recreating from Parcel");
        this.managerId = (UUID) bundle.getSerializable("managerId");
        // The Venue record is read only when the writer set the marker, so a device written
        // without a venue comes back with null.
        this.venue = bundle.getBoolean("parcelable_has_venue") ?
                Venue.CREATOR.createFromParcel(in) : null;
        // Each count is read before its items, so a count of 2 reads exactly two ContentAction
        // records before the browser-action count. When the marker is false, both lists become
        // empty immutable lists rather than null.
        if (bundle.getBoolean("parcelable_has_actions")) {
            final int contentActionsCount = in.readInt();
            final List<ContentAction> contentActionList = new ArrayList<>();
            for (int i = 0; i < contentActionsCount; i++) {
                final ContentAction action = ContentAction.CREATOR.createFromParcel(in);
                contentActionList.add(action);
            }
            this.contentActions = Collections.unmodifiableList(contentActionList);
            final int browserActionsCount = in.readInt();
            final List<BrowserAction> browserActionList = new ArrayList<>();
            for (int i = 0; i < browserActionsCount; i++) {
                final BrowserAction browserAction = BrowserAction.CREATOR.createFromParcel(in);
                browserActionList.add(browserAction);
            }
            this.browserActions = Collections.unmodifiableList(browserActionList);
        } else {
            browserActions = Collections.emptyList();
            contentActions = Collections.emptyList();
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Bundle is given this class's loader so the Serializable UUID and DeviceType values
        // it holds can be resolved.
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putSerializable("id", getId());
        bundle.putString("alias", getAlias());
        bundle.putInt("interval", getInterval());
        bundle.putString("uniqueId", getUniqueId());
        bundle.putSerializable("proximity", getProximityUUID());
        bundle.putInt("major", getMajor());
        bundle.putInt("minor", getMinor());
        bundle.putInt("txPower", getTxPower());
        bundle.putString("name", getName());
        bundle.putInt("actions_count", getActionsCount());
        bundle.putSerializable("managerId", getManagerId());
        bundle.putInt("databaseId", databaseId);
        final Venue venue = getVenue();
        // The venue is written only when a venue exists and flags differs from
        // PARCELABLE_WRITE_RETURN_VALUE. For example, flags 0 with a venue gives true, while
        // PARCELABLE_WRITE_RETURN_VALUE gives false even with a venue.
        final boolean hasVenue = flags != Parcelable.PARCELABLE_WRITE_RETURN_VALUE && venue != null;
        bundle.putBoolean("parcelable_has_venue", hasVenue);
        // Actions are written for every flags value except 4; with 4, the reader finds the marker
        // false and rebuilds both lists as empty.
        final boolean hasActions = flags != 4;
        bundle.putBoolean("parcelable_has_actions", hasActions);
        // Runs before writeBundle so the subclass entries travel inside the same Bundle as the
        // shared fields.
        parcelProperties(bundle);
        dest.writeBundle(bundle);
        // The venue follows the Bundle and comes before the actions, matching the read order in
        // the Bundle-plus-Parcel constructor.
        if (hasVenue) {
            venue.writeToParcel(dest, 2);
        }
        if (hasActions) {
            final Collection<ContentAction> contentActions = getContentActions();
            // The size goes first so the reader knows its loop bound; an empty list writes 0 and
            // no items.
            dest.writeInt(contentActions.size());
            for (final ContentAction action : contentActions) {
                action.writeToParcel(dest, 2);
            }

            final Collection<BrowserAction> browserActions = getBrowserActions();
            dest.writeInt(browserActions.size());
            for (final BrowserAction browserAction : browserActions) {
                browserAction.writeToParcel(dest, 2);
            }
        }
    }

    /**
     * Subclasses put their own fields into the shared Bundle here. Their keys must not reuse the
     * keys above, because a later put replaces the earlier value.
     */
    protected abstract void parcelProperties(final Bundle bundle);

    /**
     * Id, name, alias, venue, actions and databaseId play no part, so two devices that differ only
     * in those are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof Device)) {
            return false;
        }
        final Device beacon = (Device) o;
        // deviceType is compared by identity, as an enum constant; the other fields are compared
        // by value.
        return beacon.deviceType == deviceType &&
                beacon.proximityUUID.equals(proximityUUID) &&
                beacon.major == major && beacon.minor == minor;
    }

    /**
     * Hashes the identity that equals compares.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.init()
                .append(deviceType)
                .append(proximityUUID)
                .append(major)
                .append(minor)
                .build();
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public final UUID getProximityUUID() {
        return proximityUUID;
    }

    @Override
    public final int getMajor() {
        return major;
    }

    @Override
    public final int getMinor() {
        return minor;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public int getTxPower() {
        return txPower;
    }

    @Override
    public Venue getVenue() {
        return venue;
    }

    @Override
    public final String getUniqueId() {
        return uniqueId;
    }

    @Override
    public UUID getManagerId() {
        return this.managerId;
    }

    @Override
    public int getActionsCount() {
        return this.actionsCount;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public List<ContentAction> getContentActions() {
        return this.contentActions;
    }

    @Override
    public List<BrowserAction> getBrowserActions() {
        return this.browserActions;
    }

    /**
     * The Builder is package-private, and Device reads its fields directly. databaseId defaults to
     * -1 when it is never set, while the other numbers default to 0 and the references to null.
     */
    static final class Builder {
        int databaseId = -1;
        UUID id;
        UUID proximityUUID;
        String uniqueId;
        String name;
        String alias;
        int major;
        int minor;
        int txPower;
        int interval;
        boolean isPublic;
        UUID managerId;

        /**
         * Both lists start empty and grow with each add call, keeping duplicates and insertion
         * order.
         */
        List<ContentAction> contentActions = new ArrayList<>();
        List<BrowserAction> browserActions = new ArrayList<>();
        DeviceType deviceType;
        int actionsCount;
        Venue venue;

        public Builder setDatabaseId(final int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder setId(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder setProximityUUID(final UUID proximity) {
            this.proximityUUID = proximity;
            return this;
        }

        public Builder setPublic(boolean isPublic) {
            this.isPublic = isPublic;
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

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAlias(final String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder setUniqueId(String deviceUniqueId) {
            this.uniqueId = deviceUniqueId;
            return this;
        }

        public Builder setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setActionsCount(final int actionsCount) {
            this.actionsCount = actionsCount;
            return this;
        }

        /**
         * Appends every element of the given collection, so passing the same collection twice adds
         * its elements twice.
         */
        public Builder addContentActions(Collection<ContentAction> contentActions) {
            this.contentActions.addAll(contentActions);
            return this;
        }

        public Builder addContentAction(ContentAction action) {
            this.contentActions.add(action);
            return this;
        }

        public Builder addBrowserActions(Collection<BrowserAction> browserActions) {
            this.browserActions.addAll(browserActions);
            return this;
        }

        public Builder addBrowserAction(BrowserAction action) {
            this.browserActions.add(action);
            return this;
        }

        public Builder setManagerId(UUID managerId) {
            this.managerId = managerId;
            return this;
        }

        public Builder setVenue(Venue venue) {
            this.venue = venue;
            return this;
        }
    }

    /**
     * Reads deviceType as an enum constant name, then delegates; isPublic reaches only
     * Beacon.from. A missing key, a name that is not a constant, or an exception from the delegate
     * all end in IllegalStateException.
     */
    public static Device from(final JSONObject jsonObject, boolean isPublic) {
        try {
            final DeviceType deviceType = DeviceType.valueOf(jsonObject.getString("deviceType"));
            switch (deviceType) {
                case BEACON:
                    return Beacon.from(jsonObject, isPublic);
                case CLOUD_BEACON:
                    return CloudBeacon.from(jsonObject);
            }
            throw new IllegalStateException("Unknown device type: " + deviceType.name());
        } catch (Exception exc) {
            throw new IllegalStateException("No device type found");
        }
    }
}
