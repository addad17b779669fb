/*
 * Stand-in for the cloud REST API, for tests and the example: a small HTTP server on localhost
 * (OkHttp's MockWebServer) that keeps devices, their credentials, pending configurations, firmware
 * files and what was posted in memory, and answers the endpoints the SDK calls from that state.
 * A request without the right Api-Key, or naming an unknown device, gets a JSON error.
 */
package cloud;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kontakt.sdk.android.ble.security.SecureFormat;
import com.kontakt.sdk.android.common.TimestampUtil;
import com.kontakt.sdk.android.common.model.DeploymentStatus;
import com.kontakt.sdk.android.common.model.DeviceType;
import com.kontakt.sdk.android.common.model.Model;
import com.kontakt.sdk.android.common.util.VersionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubCloud extends Dispatcher implements Closeable {

    /** A device as the cloud keeps it. */
    public static class DeviceRecord {
        public final String uniqueId;
        public final String password;
        public final DeviceType deviceType;
        public final Model model;
        public final String firmware;
        public DeploymentStatus deploymentStatus = DeploymentStatus.DEPLOYED;
        /** Settings waiting to be applied, by Config field name; null when the cloud has no config for it. */
        public Map<String, Object> pendingConfig = new LinkedHashMap<>();
        public final List<String> secureResponses = new CopyOnWriteArrayList<>();

        DeviceRecord(String uniqueId, String password, DeviceType deviceType, Model model, String firmware) {
            this.uniqueId = uniqueId;
            this.password = password;
            this.deviceType = deviceType;
            this.model = model;
            this.firmware = firmware;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String apiKey;
    private final Map<String, DeviceRecord> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> firmwares = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    public final List<JsonObject> statusReports = new CopyOnWriteArrayList<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public StubCloud(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server.setDispatcher(this);
        server.start();
    }

    /** The base URL to give KontaktSDK.setApiUrl. */
    public String url() {
        return server.url("/").toString();
    }

    public synchronized DeviceRecord addDevice(String uniqueId, String password, DeviceType type, Model model, String firmware) {
        DeviceRecord record = new DeviceRecord(uniqueId, password, type, model, firmware);
        devices.put(uniqueId, record);
        return record;
    }

    public synchronized DeviceRecord device(String uniqueId) {
        return devices.get(uniqueId);
    }

    public synchronized void addFirmware(String name, String version, byte[] data) {
        firmwares.put(name + "/" + version, data);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        if (!apiKey.equals(request.getHeader("Api-Key"))) {
            return error(401, "Missing or wrong Api-Key");
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (request.getMethod().equals("GET") && path.equals("/device")) {
                return listDevices(ids(url.queryParameter("uniqueId")));
            }
            if (request.getMethod().equals("GET") && path.equals("/device/credentials")) {
                DeviceRecord record = find(url.queryParameter("uniqueId"));
                JsonObject credentials = new JsonObject();
                credentials.addProperty("uniqueId", record.uniqueId);
                credentials.addProperty("password", record.password);
                return list("credentials", single(credentials));
            }
            if (request.getMethod().equals("GET") && path.equals("/config")) {
                return listConfigs(ids(url.queryParameter("uniqueId")));
            }
            if (request.getMethod().equals("GET") && path.equals("/device/range")) {
                return ranges(url);
            }
            if (request.getMethod().equals("POST") && path.equals("/device/status")) {
                JsonObject body = gson.fromJson(request.getBody().clone().readUtf8(), JsonObject.class);
                for (int i = 0; i < body.getAsJsonArray("statuses").size(); i++) {
                    JsonObject status = body.getAsJsonArray("statuses").get(i).getAsJsonObject();
                    find(status.get("uniqueId").getAsString());
                    statusReports.add(status);
                }
                return new MockResponse().setResponseCode(200);
            }
            if (request.getMethod().equals("POST") && path.equals("/device/update")) {
                return storeSecureResponses(form(request.getBody().clone()));
            }
            if (request.getMethod().equals("GET") && path.startsWith("/firmware/") && path.endsWith("/data")) {
                String key = path.substring("/firmware/".length(), path.length() - "/data".length());
                byte[] data = firmwares.get(key);
                if (data == null) {
                    return error(404, "Unknown firmware: " + key);
                }
                return new MockResponse().setBody(new Buffer().write(data));
            }
            return error(404, "No such endpoint: " + request.getMethod() + " " + path);
        } catch (UnknownDeviceException e) {
            return error(404, "Unknown device: " + e.getMessage());
        }
    }

    private MockResponse listDevices(List<String> ids) throws UnknownDeviceException {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            DeviceRecord record = find(id);
            JsonObject device = new JsonObject();
            device.addProperty("uniqueId", record.uniqueId);
            device.addProperty("deviceType", record.deviceType.name());
            device.addProperty("model", record.model.name());
            device.addProperty("firmware", record.firmware);
            array.add(device);
        }
        return list("devices", array);
    }

    /**
     * Each device with a config gets its pending settings as a secure request sealed with its
     * password, the current time as token.
     */
    private MockResponse listConfigs(List<String> ids) throws UnknownDeviceException {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            DeviceRecord record = find(id);
            if (record.pendingConfig == null) {
                continue;
            }
            byte[] settings = gson.toJson(record.pendingConfig).getBytes(StandardCharsets.UTF_8);
            byte[] request = SecureFormat.request(record.password, SecureFormat.CONFIG,
                    (int) TimestampUtil.currentTimeSeconds(), settings);
            JsonObject config = gson.toJsonTree(record.pendingConfig).getAsJsonObject();
            config.addProperty("uniqueId", record.uniqueId);
            config.addProperty("config", Base64.encodeToString(request, Base64.NO_WRAP));
            array.add(config);
        }
        return list("configs", array);
    }

    /**
     * Counts the devices of the type (and deployment status) whose firmware lies in each range,
     * given as "from-to".
     */
    private MockResponse ranges(HttpUrl url) {
        DeviceType type = url.queryParameter("deviceType") == null ? null : DeviceType.valueOf(url.queryParameter("deviceType"));
        String status = url.queryParameter("deployment.status");
        JsonArray ranges = new JsonArray();
        for (String range : ids(url.queryParameter("ranges"))) {
            String[] bounds = range.split("-");
            long count = devices.values().stream()
                    .filter(d -> type == null || d.deviceType == type)
                    .filter(d -> status == null || d.deploymentStatus.name().equals(status))
                    .filter(d -> !VersionUtils.firstVersionLowerThanThanSecond(d.firmware, bounds[0])
                            && !VersionUtils.firstVersionLowerThanThanSecond(bounds[1], d.firmware))
                    .count();
            JsonObject entry = new JsonObject();
            entry.addProperty("count", count);
            entry.addProperty("range", range);
            ranges.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("groupBy", gson.toJsonTree(ids(url.queryParameter("groupBy"))));
        body.add("ranges", ranges);
        return new MockResponse().setBody(body.toString());
    }

    /**
     * Keeps each device's answer after checking it opens with the device's password; the applied
     * config is no longer pending. With a deviceType (a sync) the answer lists the configs still
     * pending for those devices, or is empty (204) when none is.
     */
    private MockResponse storeSecureResponses(Map<String, String> form) throws UnknownDeviceException {
        List<String> ids = ids(form.get("uniqueId"));
        List<String> responses = ids(form.get("response"));
        if (ids.size() != responses.size() || ids.size() != ids(form.get("updated")).size()) {
            return error(400, "uniqueId, response and updated differ in length");
        }
        for (int i = 0; i < ids.size(); i++) {
            DeviceRecord record = find(ids.get(i));
            try {
                byte[] frame = Base64.decode(responses.get(i), Base64.DEFAULT);
                SecureFormat.open(record.password, java.util.Arrays.copyOfRange(frame, 1, frame.length));
            } catch (Exception e) {
                return error(400, "Invalid secure response for " + record.uniqueId);
            }
            record.secureResponses.add(responses.get(i));
            record.pendingConfig = null;
        }
        if (!form.containsKey("deviceType")) {
            return new MockResponse().setResponseCode(200);
        }
        for (String id : ids) {
            if (devices.get(id).pendingConfig != null) {
                return listConfigs(ids);
            }
        }
        return new MockResponse().setResponseCode(204);
    }

    private DeviceRecord find(String uniqueId) throws UnknownDeviceException {
        DeviceRecord record = uniqueId == null ? null : devices.get(uniqueId);
        if (record == null) {
            throw new UnknownDeviceException(String.valueOf(uniqueId));
        }
        return record;
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        if (joined != null && !joined.isEmpty()) {
            for (String id : joined.split(",")) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static Map<String, String> form(Buffer body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.readUtf8().split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static JsonArray single(JsonObject object) {
        JsonArray array = new JsonArray();
        array.add(object);
        return array;
    }

    private static MockResponse list(String key, JsonArray items) {
        JsonObject body = new JsonObject();
        body.add(key, items);
        return new MockResponse().setBody(body.toString());
    }

    private static MockResponse error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        return new MockResponse().setResponseCode(status).setBody(body.toString());
    }

    private static class UnknownDeviceException extends Exception {
        UnknownDeviceException(String uniqueId) {
            super(uniqueId);
        }
    }
}
