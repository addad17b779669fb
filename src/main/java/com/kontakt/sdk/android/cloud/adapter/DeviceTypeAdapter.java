/*
 * Converts Device objects to and from JSON with Gson's streaming reader and writer. write emits
 * one object holding the device fields, nested futureId and venue objects, and whatever
 * ConfigTypeAdapter writes for the config. read walks one flat object and routes device-level keys
 * to a Device.Builder and beacon-configuration keys to a Config.Builder, then attaches the built
 * Config to the device. Nested futureId and venue objects go through private readers that use the
 * same key names as the private writers. Every reader skips null-valued and unknown keys, so
 * absent data leaves the builder defaults in place.
 */
package com.kontakt.sdk.android.cloud.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.kontakt.sdk.android.common.model.Access;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.Device;
import com.kontakt.sdk.android.common.model.DeviceType;
import com.kontakt.sdk.android.common.model.EddystoneUid;
import com.kontakt.sdk.android.common.model.IBeaconId;
import com.kontakt.sdk.android.common.model.Model;
import com.kontakt.sdk.android.common.model.PacketType;
import com.kontakt.sdk.android.common.model.Shuffles;
import com.kontakt.sdk.android.common.model.Specification;
import com.kontakt.sdk.android.common.model.Venue;
import com.kontakt.sdk.android.common.profile.DeviceProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Adapter for JSON serialization and deserialization of devices
 **/
public class DeviceTypeAdapter extends BaseTypeAdapter<Device> {

    /**
     * One ConfigTypeAdapter per adapter instance: write hands config serialization to it, and read
     * uses its readProfiles and readPackets for the list-valued config keys.
     */
    private ConfigTypeAdapter configTypeAdapter = new ConfigTypeAdapter();

    /**
     * Fields are emitted in a fixed order. futureId and venue always appear, written as null when
     * absent, while the config adds nothing when the device has none. Null handling for the plain
     * string, UUID, enum and integer fields is left to the base-class helpers.
     */
    @Override public void write(JsonWriter out, Device device) throws IOException {
        out.beginObject();
        {
            writeString(out, "uniqueId", device.getUniqueId());
            writeUUID(out, "id", device.getId());
            writeFutureId(out, device.getShuffles());
            writeString(out, "mac", device.getMac());
            writeUUID(out, "secureProximity", device.getSecureProximity());
            writeString(out, "secureNamespace", device.getSecureNamespace());
            // Config output comes from ConfigTypeAdapter and is written at this position inside
            // the open device object.
            writeConfig(out, device.getConfig());
            writeString(out, "firmware", device.getFirmware());
            writeString(out, "alias", device.getAlias());
            writeEnum(out, "deviceType", device.getDeviceType());
            writeEnum(out, "specification", device.getSpecification());
            writeEnum(out, "model", device.getModel());
            writeUUID(out, "managerId", device.getManagerId());
            writeVenue(out, device.getVenue());
            writeInteger(out, "actionsCount", device.getActionsCount());
            writeEnum(out, "access", device.getAccess());
            writeString(out, "lat", device.getLatitude());
            writeString(out, "lng", device.getLongitude());
        }
        out.endObject();
    }

    /**
     * The config is not read from a nested object. Keys such as proximity, major, minor, txPower,
     * interval, namespace, url, instanceId, profiles, packets, shuffled, name and password sit
     * beside the device keys and are collected into configBuilder, so both builders fill in one
     * pass.
     */
    @Override public Device read(JsonReader in) throws IOException {
        Device.Builder deviceBuilder = new Device.Builder();
        Config.Builder configBuilder = new Config.Builder();

        // beginObject throws IllegalStateException if the next token is not an object, so a bare
        // JSON null in place of a device is not accepted here.
        in.beginObject();

        while (in.hasNext()) {
            String fieldName = in.nextName();

            // A null value is consumed and ignored, so that builder field keeps its default.
            // Without skipValue the reader would still sit on the null token, and the next
            // nextName call would fail.
            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }

            switch (fieldName) {
                case "uniqueId":
                    String uniqueId = in.nextString();
                    deviceBuilder.uniqueId(uniqueId);
                    // uniqueId goes to both builders, so the Config built at the end carries the
                    // same identifier as its device.
                    configBuilder.uniqueId(uniqueId);
                    break;
                case "id":
                    // UUID.fromString throws IllegalArgumentException on a malformed string, which
                    // aborts the whole read.
                    UUID id = UUID.fromString(in.nextString());
                    deviceBuilder.id(id);
                    break;
                case "venue":
                    Venue venue = readVenue(in);
                    deviceBuilder.venue(venue);
                    break;
                case "futureId":
                    Shuffles shuffles = readShuffles(in);
                    deviceBuilder.shuffles(shuffles);
                    break;
                case "mac":
                    String mac = in.nextString();
                    deviceBuilder.mac(mac);
                    break;
                case "secureProximity":
                    UUID secureProximity = UUID.fromString(in.nextString());
                    deviceBuilder.secureProximity(secureProximity);
                    break;
                case "secureNamespace":
                    String secureNamespace = in.nextString();
                    deviceBuilder.secureNamespace(secureNamespace);
                    break;
                case "firmware":
                    String firmware = in.nextString();
                    deviceBuilder.firmware(firmware);
                    break;
                case "alias":
                    String alias = in.nextString();
                    deviceBuilder.alias(alias);
                    break;
                case "deviceType":
                    // valueOf matches constant names exactly and throws IllegalArgumentException
                    // for any other string, including a case mismatch. An unrecognized value
                    // therefore fails the whole device rather than being skipped; the same holds
                    // for specification, model and access.
                    DeviceType deviceType = DeviceType.valueOf(in.nextString());
                    deviceBuilder.deviceType(deviceType);
                    break;
                case "specification":
                    Specification specification = Specification.valueOf(in.nextString());
                    deviceBuilder.specification(specification);
                    break;
                case "model":
                    Model model = Model.valueOf(in.nextString());
                    deviceBuilder.model(model);
                    break;
                case "managerId":
                    UUID managerId = UUID.fromString(in.nextString());
                    deviceBuilder.managerId(managerId);
                    break;
                case "actionsCount":
                    // nextInt also accepts a quoted integer such as "3". It throws
                    // NumberFormatException for a value that is not an int, such as 3.5.
                    int actionsCount = in.nextInt();
                    deviceBuilder.actionsCount(actionsCount);
                    break;
                case "access":
                    Access access = Access.valueOf(in.nextString());
                    deviceBuilder.access(access);
                    break;
                case "lat":
                    String lat = in.nextString();
                    deviceBuilder.latitude(lat);
                    break;
                case "lng":
                    String lng = in.nextString();
                    deviceBuilder.longitude(lng);
                    break;
                // queriedBy is accepted on input, but write does not emit it.
                case "queriedBy":
                    String queriedBy = in.nextString();
                    deviceBuilder.queriedBy(queriedBy);
                    break;
                // From here the keys feed the Config builder rather than the device builder.
                case "proximity":
                    UUID proximity = UUID.fromString(in.nextString());
                    configBuilder.proximity(proximity);
                    break;
                case "major":
                    int major = in.nextInt();
                    configBuilder.major(major);
                    break;
                case "minor":
                    int minor = in.nextInt();
                    configBuilder.minor(minor);
                    break;
                case "txPower":
                    int txPower = in.nextInt();
                    configBuilder.txPower(txPower);
                    break;
                case "interval":
                    int interval = in.nextInt();
                    configBuilder.interval(interval);
                    break;
                case "namespace":
                    String namespace = in.nextString();
                    configBuilder.namespace(namespace);
                    break;
                case "url":
                    String url = in.nextString();
                    configBuilder.url(url);
                    break;
                case "instanceId":
                    String instanceId = in.nextString();
                    configBuilder.instanceId(instanceId);
                    break;
                case "profiles":
                    List<DeviceProfile> profiles = configTypeAdapter.readProfiles(in);
                    configBuilder.profiles(profiles);
                    break;
                case "packets":
                    List<PacketType> packets = configTypeAdapter.readPackets(in);
                    configBuilder.packets(packets);
                    break;
                case "shuffled":
                    boolean shuffled = in.nextBoolean();
                    configBuilder.shuffled(shuffled);
                    break;
                case "name":
                    String name = in.nextString();
                    configBuilder.name(name);
                    break;
                case "password":
                    String password = in.nextString();
                    configBuilder.password(password);
                    break;
                // The whole value of an unknown key is skipped, nested objects and arrays
                // included, so the loop stays positioned on the next name.
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();

        // The Config is built and attached even when no config key appeared, so every device that
        // reads successfully gets a Config built from whatever config keys were present, possibly
        // none.
        deviceBuilder.config(configBuilder.build());
        return deviceBuilder.build();
    }

    /**
     * A null config writes no key at all, unlike venue and futureId, which write an explicit null.
     */
    private void writeConfig(JsonWriter out, Config config) throws IOException {
        if (config == null) {
            return;
        }
        configTypeAdapter.write(out, config);
    }

    /**
     * futureId is written as an object with EDDYSTONE and IBEACON entries, the layout readShuffles
     * parses. A null Shuffles becomes "futureId": null, which read skips, so the device's shuffles
     * stay unset.
     */
    private void writeFutureId(JsonWriter out, Shuffles shuffles) throws IOException {
        out.name("futureId");
        if (shuffles == null) {
            out.nullValue();
            return;
        }
        out.beginObject();

        // eddystone
        List<EddystoneUid> eddystoneUids = shuffles.getEddystoneShuffles();
        writeEddystoneUids(out, eddystoneUids);

        // iBeacon
        List<IBeaconId> iBeaconIds = shuffles.getIBeaconShuffles();
        writeIBeaconIds(out, iBeaconIds);

        out.endObject();
    }

    /**
     * A null list writes "EDDYSTONE": null and an empty list writes []. Each element becomes an
     * object with namespace and instanceId, keeping list order.
     */
    private void writeEddystoneUids(JsonWriter out, List<EddystoneUid> eddystoneUids) throws IOException {
        out.name("EDDYSTONE");
        if (eddystoneUids == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (EddystoneUid eddystoneUID : eddystoneUids) {
            writeEddystoneUid(out, eddystoneUID);
        }
        out.endArray();
    }

    /**
     * The element must not be null, since getNamespace on a null entry would throw
     * NullPointerException while the object is half written.
     */
    private void writeEddystoneUid(JsonWriter out, EddystoneUid eddystoneUid) throws IOException {
        out.beginObject();
        {
            writeString(out, "namespace", eddystoneUid.getNamespace());
            writeString(out, "instanceId", eddystoneUid.getInstanceId());
        }
        out.endObject();
    }

    /**
     * Follows the same rules as the Eddystone list: null writes "IBEACON": null, empty writes [],
     * and each element becomes an object in list order.
     */
    private void writeIBeaconIds(JsonWriter out, List<IBeaconId> iBeaconIds) throws IOException {
        out.name("IBEACON");
        if (iBeaconIds == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (IBeaconId iBeaconid : iBeaconIds) {
            writeIBeaconId(out, iBeaconid);
        }
        out.endArray();
    }

    /**
     * Writes the keys proximity, major and minor, the ones readIBeaconId looks for. A null element
     * would throw NullPointerException here.
     */
    private void writeIBeaconId(JsonWriter out, IBeaconId iBeaconId) throws IOException {
        out.beginObject();
        {
            writeUUID(out, "proximity", iBeaconId.getProximity());
            writeInteger(out, "major", iBeaconId.getMajor());
            writeInteger(out, "minor", iBeaconId.getMinor());
        }
        out.endObject();
    }

    /**
     * The venue's image URL goes under the key "image", and readVenue maps that key back to
     * imageUrl. A null venue writes "venue": null.
     */
    private void writeVenue(JsonWriter out, Venue venue) throws IOException {
        out.name("venue");
        if (venue == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        {
            writeString(out, "name", venue.getName());
            writeString(out, "description", venue.getDescription());
            writeUUID(out, "id", venue.getId());
            writeString(out, "coverType", venue.getCoverType());
            writeString(out, "image", venue.getImageUrl());
            writeEnum(out, "access", venue.getAccess());
            writeInteger(out, "devicesCount", venue.getDevicesCount());
            writeString(out, "lat", venue.getLatitude());
            writeString(out, "lng", venue.getLongitude());
        }
        out.endObject();
    }

    /**
     * Parses the futureId object. An EDDYSTONE or IBEACON key that is absent or null leaves that
     * list unset in the builder, and any other key is skipped.
     */
    private Shuffles readShuffles(JsonReader in) throws IOException {
        Shuffles.Builder builder = new Shuffles.Builder();

        in.beginObject();

        while (in.hasNext()) {
            String fieldName = in.nextName();

            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }

            switch (fieldName) {
                case "EDDYSTONE":
                    List<EddystoneUid> eddystoneUIDs = readFutureEddystoneUids(in);
                    builder.eddystoneShuffles(eddystoneUIDs);
                    break;
                case "IBEACON":
                    List<IBeaconId> iBeaconIds = readFutureIBeaconIds(in);
                    builder.iBeaconShuffles(iBeaconIds);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();

        return builder.build();
    }

    /**
     * Reads an array of Eddystone objects in order. An empty array yields an empty list, not null,
     * so it stays distinct from a null entry, which readShuffles skips.
     */
    private List<EddystoneUid> readFutureEddystoneUids(JsonReader in) throws IOException {
        in.beginArray();

        List<EddystoneUid> eddystoneUids = new ArrayList<>();
        while (in.hasNext()) {
            EddystoneUid eddystoneUID = readEddystoneUid(in);
            eddystoneUids.add(eddystoneUID);
        }

        in.endArray();
        return eddystoneUids;
    }

    /**
     * A missing or null namespace or instanceId stays null and is passed as such to
     * EddystoneUid.of.
     */
    private EddystoneUid readEddystoneUid(JsonReader in) throws IOException {
        in.beginObject();

        String namespace = null;
        String instanceId = null;

        while (in.hasNext()) {
            String fieldName = in.nextName();

            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }

            switch (fieldName) {
                case "namespace":
                    namespace = in.nextString();
                    break;
                case "instanceId":
                    instanceId = in.nextString();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();
        return EddystoneUid.of(namespace, instanceId);
    }

    /**
     * Reads an array of iBeacon objects in order. An empty array gives an empty list.
     */
    private List<IBeaconId> readFutureIBeaconIds(JsonReader in) throws IOException {
        in.beginArray();

        List<IBeaconId> iBeaconIds = new ArrayList<>();
        while (in.hasNext()) {
            IBeaconId iBeaconId = readIBeaconId(in);
            iBeaconIds.add(iBeaconId);
        }

        in.endArray();
        return iBeaconIds;
    }

    /**
     * A missing proximity stays null, and a missing major or minor defaults to 0. For example, an
     * object holding only proximity and "major": 5 yields IBeaconId.of(proximity, 5, 0), so an
     * absent minor cannot be told apart from an explicit 0.
     */
    private IBeaconId readIBeaconId(JsonReader in) throws IOException {
        in.beginObject();

        UUID proximity = null;
        int major = 0;
        int minor = 0;

        while (in.hasNext()) {
            String fieldName = in.nextName();

            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }

            switch (fieldName) {
                case "proximity":
                    proximity = UUID.fromString(in.nextString());
                    break;
                case "major":
                    major = in.nextInt();
                    break;
                case "minor":
                    minor = in.nextInt();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();
        return IBeaconId.of(proximity, major, minor);
    }

    /**
     * Reads back the object writeVenue produces, with "image" mapped to imageUrl. access follows
     * the exact-name rule of Access.valueOf, and devicesCount follows the nextInt rule. Null and
     * unknown keys are skipped as in the device reader.
     */
    private Venue readVenue(JsonReader in) throws IOException {
        Venue.Builder venueBuilder = new Venue.Builder();
        in.beginObject();

        while (in.hasNext()) {
            String fieldName = in.nextName();

            if (in.peek() == JsonToken.NULL) {
                in.skipValue();
                continue;
            }

            switch (fieldName) {
                case "id":
                    UUID id = UUID.fromString(in.nextString());
                    venueBuilder.id(id);
                    break;
                case "name":
                    String name = in.nextString();
                    venueBuilder.name(name);
                    break;
                case "description":
                    String description = in.nextString();
                    venueBuilder.description(description);
                    break;
                case "coverType":
                    String coverType = in.nextString();
                    venueBuilder.coverType(coverType);
                    break;
                case "image":
                    String imageUrl = in.nextString();
                    venueBuilder.imageUrl(imageUrl);
                    break;
                case "access":
                    Access access = Access.valueOf(in.nextString());
                    venueBuilder.access(access);
                    break;
                case "devicesCount":
                    int devicesCount = in.nextInt();
                    venueBuilder.devicesCount(devicesCount);
                    break;
                case "lat":
                    String lat = in.nextString();
                    venueBuilder.latitude(lat);
                    break;
                case "lng":
                    String lng = in.nextString();
                    venueBuilder.longitude(lng);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();
        return venueBuilder.build();
    }
}
