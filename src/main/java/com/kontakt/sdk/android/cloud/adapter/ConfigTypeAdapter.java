/*
 * Reads a Config from a JSON object by streaming its properties into a Config.Builder; writing a
 * Config is refused outright. read walks the top-level object and hands each recognised key to a
 * typed JsonReader call or a helper, then builds once the object has closed. Each helper consumes
 * exactly one value from the shared reader, from its opening token to its closing one, so the
 * calling loop resumes at the next key. Null values and unrecognised keys are skipped at every
 * level, so the matching builder setters are simply not called.
 */
package com.kontakt.sdk.android.cloud.adapter;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.Network;
import com.kontakt.sdk.android.common.model.PacketType;
import com.kontakt.sdk.android.common.model.PowerSaving;
import com.kontakt.sdk.android.common.model.PowerSavingFeature;
import com.kontakt.sdk.android.common.model.TelemetryField;
import com.kontakt.sdk.android.common.profile.DeviceProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigTypeAdapter extends BaseTypeAdapter<Config> {

  /**
   * JSON property names matched by the switch statements below; FILTRATION_MASK is the only
   * snake_case key, and several keys are recognised only inside nested objects.
   */
  private static final String UNIQUE_ID = "uniqueId";
  private static final String PROXIMITY = "proximity";
  private static final String MAJOR = "major";
  private static final String MINOR = "minor";
  private static final String TX_POWER = "txPower";
  private static final String INTERVAL = "interval";
  private static final String URL = "url";
  private static final String NAMESPACE = "namespace";
  private static final String INSTANCE_ID = "instanceId";
  private static final String PROFILES = "profiles";
  private static final String SHUFFLED = "shuffled";
  private static final String NAME = "name";
  private static final String PASSWORD = "password";
  private static final String RSSI_1M = "rssi1m";
  private static final String RSSI_0M = "rssi0m";
  private static final String PACKETS = "packets";
  private static final String CONFIG = "config";
  private static final String API_KEY = "apiKey";
  private static final String POWER_SAVING = "powerSaving";
  private static final String MOVE_SUSPEND_TIMEOUT = "moveSuspendTimeout";
  private static final String LIGHT_SENSOR_HYSTERESIS = "lightSensorHysteresis";
  private static final String LIGHT_SENSOR_SAMPLING_INTERVAL = "lightSensorSamplingInterval";
  private static final String LIGHT_SENSOR_THRESHOLD = "lightSensorThreshold";
  private static final String FEATURES = "features";
  private static final String TEMPERATURE_OFFSET = "temperatureOffset";
  private static final String ROOM_NUMBER = "roomNumber";
  private static final String IR_ROOM_NUMBER = "irRoomNumber";
  private static final String IR_BLINK_INTERVAL = "irBlinkInterval";
  private static final String TELEMETRY_FIELDS = "telemetryFields";
  private static final String APPLICATIONS = "applications";
  private static final String SYSTEM = "system";
  private static final String BLE_SCANNER_CHANNEL = "bleScanChannel";
  private static final String WIFI_SSID = "wifiSsid";
  private static final String WIFI_USER_NAME = "wifiUserName";
  private static final String WIFI_PASSWORD = "wifiPassword";
  private static final String FILTRATION_MASK = "filtration_mask";
  private static final String CUSTOM_CONFIGURATION = "customConfiguration";

  /**
   * Any Gson serialization of a Config through this adapter fails immediately, so the adapter is
   * usable for reading only.
   */
  @Override
  public void write(JsonWriter out, Config config) throws IOException {
    throw new UnsupportedOperationException("Serialization of configuration objects is unsupported");
  }

  /**
   * Expects the reader at the start of an object and leaves it just past that object's end; key
   * order does not matter, and a repeated key calls the same setter again.
   */
  @Override
  public Config read(JsonReader in) throws IOException {
    Config.Builder configBuilder = new Config.Builder();
    in.beginObject();
    while (in.hasNext()){
      String fieldName = in.nextName();
      // A JSON null must be consumed before moving on, or the next nextName call would fail on the
      // pending value; this also keeps nulls away from typed reads such as nextInt.
      if (in.peek() == JsonToken.NULL) {
        in.skipValue();
        continue;
      }
      switch (fieldName) {
        case UNIQUE_ID:
          String uniqueId = in.nextString();
          configBuilder.uniqueId(uniqueId);
          break;
        case PROXIMITY:
          // A malformed UUID string makes UUID.fromString throw IllegalArgumentException, which is
          // not caught here and aborts the whole read.
          UUID proximity = UUID.fromString(in.nextString());
          configBuilder.proximity(proximity);
          break;
        case MAJOR: {
          // nextInt also accepts a numeric string such as "5" but throws NumberFormatException for
          // a fractional value such as 5.5.
          int major = in.nextInt();
          configBuilder.major(major);
          break;
        }
        case MINOR:
          int minor = in.nextInt();
          configBuilder.minor(minor);
          break;
        case TX_POWER:
          int txPower = in.nextInt();
          configBuilder.txPower(txPower);
          break;
        case INTERVAL:
          int interval = in.nextInt();
          configBuilder.interval(interval);
          break;
        case NAMESPACE:
          String namespace = in.nextString();
          configBuilder.namespace(namespace);
          break;
        case URL:
          String url = in.nextString();
          configBuilder.url(url);
          break;
        case INSTANCE_ID:
          String instanceId = in.nextString();
          configBuilder.instanceId(instanceId);
          break;
        case PROFILES: {
          List<DeviceProfile> profiles = readProfiles(in);
          configBuilder.profiles(profiles);
          break;
        }
        case PACKETS: {
          List<PacketType> packets = readPackets(in);
          configBuilder.packets(packets);
          break;
        }
        case SHUFFLED:
          boolean shuffled = in.nextBoolean();
          configBuilder.shuffled(shuffled);
          break;
        case NAME:
          String name = in.nextString();
          configBuilder.name(name);
          break;
        case PASSWORD:
          String password = in.nextString();
          configBuilder.password(password);
          break;
        case RSSI_1M:
          // Both calibration keys share one helper, so [-77, -70] reaches either setter as a
          // two-element list in array order.
          configBuilder.rssi1m(readRssiCalibration(in));
          break;
        case RSSI_0M:
          configBuilder.rssi0m(readRssiCalibration(in));
          break;
        case CONFIG:
          String secureRequest = in.nextString();
          configBuilder.secureRequest(secureRequest);
          break;
        case POWER_SAVING: {
          PowerSaving powerSaving = readPowerSaving(in);
          configBuilder.powerSaving(powerSaving);
          break;
        }
        case TEMPERATURE_OFFSET:
          int temperatureOffset = in.nextInt();
          configBuilder.temperatureOffset(temperatureOffset);
          break;
        case ROOM_NUMBER:
          int roomNumber = in.nextInt();
          configBuilder.roomNumber(roomNumber);
          break;
        case IR_ROOM_NUMBER:
          int irRoomNumber = in.nextInt();
          configBuilder.irRoomNumber(irRoomNumber);
          break;
        case IR_BLINK_INTERVAL:
          int irBlinkInterval = in.nextInt();
          configBuilder.irBlinkInterval(irBlinkInterval);
          break;
        case TELEMETRY_FIELDS:
          configBuilder.telemetryFields(readTelemetryFields(in));
          break;
        case CUSTOM_CONFIGURATION:
          // The path is captured before reading so a failure can tell whether beginObject already
          // ran: a string value leaves the path unchanged, while a failure on a nested value moves
          // it, for example to $.customConfiguration.a.
          String customConfigurationPath = in.getPath();
          try {
            Map<String, String> customConfiguration = readCustomConfiguration(in);
            configBuilder.customConfiguration(customConfiguration);
          } catch (Exception e) {
            // A failure inside the object leaves the reader within it: skip the rest of it too.
            boolean insideCustomConfiguration = !customConfigurationPath.equals(in.getPath());
            // This skip drops the value that failed: the whole non-object value when still
            // outside, or the offending nested value when inside.
            in.skipValue();
            // When inside, the rest of the object is drained and closed so the outer loop can
            // carry on at the next top-level key; the partly read map is discarded and the setter
            // is never called.
            if (insideCustomConfiguration) {
              while (in.hasNext()) {
                in.skipValue();
              }
              in.endObject();
            }
          }
          break;
        case APPLICATIONS:
          // This helper writes into the shared builder instead of returning a value, because the
          // nested system object sets top-level builder fields as well as the gateway network.
          readApplications(configBuilder, in);
          break;
        default:
          // Keys handled only by nested readers, such as apiKey or features, are skipped whole
          // when they appear at this level.
          in.skipValue();
          break;
      }
    }
    in.endObject();
    // build runs only after endObject, so a truncated or malformed object throws before any Config
    // is returned.
    return configBuilder.build();
  }

  /**
   * Only the system entry inside applications is read; every other entry is skipped whole,
   * including nested objects.
   */
  void readApplications(Config.Builder configBuilder, JsonReader in) throws IOException {
    in.beginObject();
    while (in.hasNext()) {
      String fieldName = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.skipValue();
        continue;
      }
      switch (fieldName) {
        case SYSTEM:
          readGatewaySystemConfig(configBuilder, in);
          break;
        default:
          in.skipValue();
          break;
      }
    }
    in.endObject();
  }

  /**
   * Wi-Fi credentials and the API key gather in a separate Network builder, while the scan channel
   * and filtration mask go straight onto the Config builder. The network is attached only after
   * the object closes, and it is attached even when none of its keys were present.
   */
  private void readGatewaySystemConfig(Config.Builder configBuilder, JsonReader in) throws IOException {
    Network.Builder network = new Network.Builder();
    in.beginObject();
    while (in.hasNext()) {
      String fieldName = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.skipValue();
        continue;
      }
      switch (fieldName) {
        case WIFI_SSID:
          network.name(in.nextString());
          break;
        case WIFI_USER_NAME:
          network.login(in.nextString());
          break;
        case WIFI_PASSWORD:
          network.password(in.nextString());
          break;
        case API_KEY:
          network.apiKey(in.nextString());
          break;
        case BLE_SCANNER_CHANNEL:
          configBuilder.bleScanChannel(in.nextInt());
          break;
        case FILTRATION_MASK:
          configBuilder.filtrationMask(in.nextInt());
          break;
        default:
          in.skipValue();
          break;
      }
    }
    in.endObject();
    configBuilder.gatewayNetwork(network.build());
  }

  /**
   * The move-suspend timeout is read as a long and the light-sensor settings as ints, so a
   * light-sensor value beyond int range throws NumberFormatException.
   */
  PowerSaving readPowerSaving(JsonReader in) throws IOException {
    PowerSaving.Builder powerSavingBuilder = new PowerSaving.Builder();
    in.beginObject();
    while (in.hasNext()) {
      String fieldName = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.skipValue();
        continue;
      }
      switch (fieldName) {
        case MOVE_SUSPEND_TIMEOUT:
          powerSavingBuilder.moveSuspendTimeout(in.nextLong());
          break;
        case LIGHT_SENSOR_HYSTERESIS:
          powerSavingBuilder.lightSensorHysteresis(in.nextInt());
          break;
        case LIGHT_SENSOR_SAMPLING_INTERVAL:
          powerSavingBuilder.lightSensorSamplingInterval(in.nextInt());
          break;
        case LIGHT_SENSOR_THRESHOLD:
          powerSavingBuilder.lightSensorThreshold(in.nextInt());
          break;
        case FEATURES:
          powerSavingBuilder.features(readFeatures(in));
          break;
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return powerSavingBuilder.build();
  }

  /**
   * DeviceProfile.valueOf needs an exact constant name and throws IllegalArgumentException
   * otherwise, so one unknown profile aborts the whole read, unlike packets and telemetry fields,
   * which drop unknown names.
   */
  List<DeviceProfile> readProfiles(JsonReader in) throws IOException {
    in.beginArray();
    List<DeviceProfile> profiles = new ArrayList<>();
    while (in.hasNext()) {
      profiles.add(DeviceProfile.valueOf(in.nextString()));
    }
    in.endArray();
    return profiles;
  }

  /**
   * Names for which fromString returns null are logged and left out, so the list can be shorter
   * than the array; two known names and one unknown name give two entries.
   */
  List<PacketType> readPackets(JsonReader in) throws IOException {
    in.beginArray();
    List<PacketType> packets = new ArrayList<>();
    while (in.hasNext()) {
      String name = in.nextString();
      PacketType packetType = PacketType.fromString(name);
      if (packetType != null) {
        packets.add(packetType);
      } else {
        Log.e(ConfigTypeAdapter.class.getSimpleName(), "failed to parse packet " + name);
      }
    }
    in.endArray();
    return packets;
  }

  /**
   * Follows the same log-and-drop rule as readPackets, keeping the recognised fields in array
   * order.
   */
  List<TelemetryField> readTelemetryFields(JsonReader in) throws IOException {
    in.beginArray();
    List<TelemetryField> telemetryFields = new ArrayList<>();
    while (in.hasNext()) {
      String name = in.nextString();
      TelemetryField telemetryField = TelemetryField.fromString(name);
      if (telemetryField != null) {
        telemetryFields.add(telemetryField);
      } else {
        Log.e(ConfigTypeAdapter.class.getSimpleName(), "failed to parse telemetry field " + name);
      }
    }
    in.endArray();
    return telemetryFields;
  }

  /**
   * Unrecognised features are dropped silently, with no log entry, unlike packets and telemetry
   * fields.
   */
  List<PowerSavingFeature> readFeatures(JsonReader in) throws IOException {
    in.beginArray();
    List<PowerSavingFeature> features = new ArrayList<>();
    while (in.hasNext()) {
      PowerSavingFeature feature = PowerSavingFeature.fromString(in.nextString());
      if (feature != null) {
        features.add(feature);
      }
    }
    in.endArray();
    return features;
  }

  /**
   * Values keep array order, and an empty array still reaches the builder as an empty list rather
   * than leaving the setter uncalled.
   */
  List<Integer> readRssiCalibration(JsonReader in) throws IOException {
    in.beginArray();
    List<Integer> rssi = new ArrayList<>();
    while (in.hasNext()) {
      rssi.add(in.nextInt());
    }
    in.endArray();
    return rssi;
  }

  /**
   * nextString also accepts numbers (5 becomes "5") but throws on booleans, nulls, arrays and
   * nested objects; the caller catches that and drops the whole map. A repeated key keeps its last
   * value because HashMap.put replaces the earlier one.
   */
  Map<String, String> readCustomConfiguration(JsonReader in) throws IOException {
    in.beginObject();
    Map<String, String> customConfiguration = new HashMap<>();
    while (in.hasNext()) {
      customConfiguration.put(in.nextName(), in.nextString());
    }
    in.endObject();
    return customConfiguration;
  }
}
