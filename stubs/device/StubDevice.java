/*
 * Stand-in for a BLE device (beacon, gateway or monitor) behind Robolectric's Bluetooth shadows:
 * once installed, BluetoothDevice.connectGatt to its address connects to it. It offers the services
 * and characteristics the SDK knows (less those taken away with without), keeps its state (password,
 * last processed token, configuration, clock, networks, light level, firmware image, logging,
 * monitor slots and storage, image and calibration), answers reads and writes from that state as
 * each protocol says, and sends notifications. GATT callbacks reach the app on the main looper.
 */
package device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kontakt.sdk.android.ble.dfu.KDFUCommand;
import com.kontakt.sdk.android.ble.dfu.KDFUResponse;
import com.kontakt.sdk.android.ble.security.SecureFormat;
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic;
import com.kontakt.sdk.android.common.TimestampUtil;
import com.kontakt.sdk.android.common.model.Time;
import com.kontakt.sdk.android.common.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic.*;
import static com.kontakt.sdk.android.ble.cbor.CborMapper.cborMapper;

public class StubDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20;

    public final String address;
    public final String password;
    public int lastProcessedToken;
    public boolean authorized;
    /** The characteristic that took the last secure request: SECURE_WRITE or SECURE_STREAMING. */
    public KontaktDeviceCharacteristic lastSecureRequestOn;
    public JsonObject config = new JsonObject();
    public long clockOffsetSeconds;
    public String firmwareRevision = "2.11.0";
    public int lightLevel = 42;
    public boolean refuseConnection;
    public final Set<KontaktDeviceCharacteristic> absent = EnumSet.noneOf(KontaktDeviceCharacteristic.class);

    // gateway
    public final List<String> networks = new ArrayList<>(Arrays.asList("office", "lab"));
    public int selectedNetwork;
    public boolean apiConnected = true;
    public byte[] ipAddress = {(byte) 192, 0, 2, 10};
    public int mainNetworkRssi = -60;
    public boolean fallbackNetworkVisible;
    /** Visible networks: SSID, RSSI and authorization mode. */
    public final List<Object[]> visibleNetworks = new ArrayList<>();
    private Byte pendingDiagnosticCommand;

    // monitor
    public boolean logging;
    public final List<String> logEntries = new ArrayList<>(Arrays.asList("boot", "sensor ready"));
    /** Temperature by slot key, or null when the device has no monitor slots. */
    public Map<String, Float> slots = new LinkedHashMap<>();
    public byte[] storage = {1, 2, 3, 4, 5, 6, 7, 8};
    /** When set, KioCC requests get no answer. */
    public boolean kioccSilent;

    // firmware update
    public byte[] firmwareImage = new byte[0];
    public byte[] storedImage = new byte[0];
    private ByteArrayOutputStream transaction;
    private int transactionSize;

    // image streaming
    public byte[] image = new byte[50];
    public byte[] calibration = {9, 8, 7, 6};
    public final List<int[]> recognitionBoxes = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<>();
    private final List<Runnable> outbox = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public StubDevice(String address, String password) {
        this.address = address;
        this.password = password;
        slots.put("0", 21.5f);
        slots.put("1", 4.0f);
        visibleNetworks.add(new Object[]{"office", -55, 3});
        visibleNetworks.add(new Object[]{"guest", -80, 0});
        recognitionBoxes.add(new int[]{1, 2, 30, 40});
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
    }

    public StubDevice without(KontaktDeviceCharacteristic... characteristics) {
        absent.addAll(Arrays.asList(characteristics));
        return this;
    }

    /** Makes connectGatt to the address reach this device. */
    public StubDevice install() {
        ShadowApplication application = Shadow.extract(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this);
        return this;
    }

    /** A firmware image as this device checks it: a 64-byte header ("KDFU", body length, CRC32 of the body), then the body. */
    public static byte[] firmwareImage(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        return ByteBuffer.allocate(64 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("KDFU".getBytes(StandardCharsets.US_ASCII)).putInt(body.length).putInt((int) crc.getValue())
                .position(64).put(body).array();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        for (KontaktDeviceCharacteristic.Service kind : KontaktDeviceCharacteristic.Service.values()) {
            BluetoothGattService service = new BluetoothGattService(kind.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (KontaktDeviceCharacteristic characteristic : KontaktDeviceCharacteristic.values()) {
                if (characteristic.getService() == kind && !absent.contains(characteristic)) {
                    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic.getUuid(),
                            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                    c.setValue(new byte[0]);
                    c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                    service.addCharacteristic(c);
                    shadow.allowCharacteristicNotification(c);
                }
            }
            shadow.addDiscoverableService(service);
        }
        shadow.setGattCallback(new Radio());
        main.post(() -> {
            if (refuseConnection) {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadow.notifyConnection(address);
            }
        });
    }

    /** Takes what the app sends to the device and hands the device's answers back on the main looper. */
    private class Radio extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (StubDevice.this) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    authorized = false;
                    notifying.clear();
                }
                deliver(() -> app.onConnectionStateChange(g, status, newState));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (StubDevice.this) {
                deliver(() -> app.onServicesDiscovered(g, status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (StubDevice.this) {
                int result = write(KontaktDeviceCharacteristic.fromUuid(c.getUuid()), c, c.getValue());
                deliver(() -> app.onCharacteristicWrite(g, c, result));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (StubDevice.this) {
                read(KontaktDeviceCharacteristic.fromUuid(c.getUuid()), c);
                deliver(() -> app.onCharacteristicRead(g, c, status));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            synchronized (StubDevice.this) {
                boolean enabled = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                deliver(() -> app.onDescriptorWrite(g, d, status));
                if (enabled && notifying.add(d.getCharacteristic().getUuid())) {
                    notificationsEnabled(KontaktDeviceCharacteristic.fromUuid(d.getCharacteristic().getUuid()));
                }
                flush();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        /** The callback goes out first, then whatever the device sends because of the operation. */
        private void deliver(Runnable callback) {
            main.post(callback);
            flush();
        }
    }

    /** Sends a notification as it is, as a misbehaving device would. */
    public synchronized void sendRaw(KontaktDeviceCharacteristic characteristic, byte[] value) {
        send(characteristic, value);
        flush();
    }

    private void flush() {
        for (Runnable runnable : outbox) {
            main.post(runnable);
        }
        outbox.clear();
    }

    private void send(KontaktDeviceCharacteristic characteristic, byte[] value) {
        if (!notifying.contains(characteristic.getUuid())) {
            return;
        }
        BluetoothGattCharacteristic c = find(characteristic);
        outbox.add(() -> {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    private void sendInChunks(KontaktDeviceCharacteristic characteristic, byte[] value) {
        for (int start = 0; start < value.length; start += CHUNK) {
            send(characteristic, Arrays.copyOfRange(value, start, Math.min(value.length, start + CHUNK)));
        }
    }

    private BluetoothGattCharacteristic find(KontaktDeviceCharacteristic characteristic) {
        return gatt.getService(characteristic.getService().getUuid()).getCharacteristic(characteristic.getUuid());
    }

    private void read(KontaktDeviceCharacteristic characteristic, BluetoothGattCharacteristic c) {
        switch (characteristic) {
            case CURRENT_TIME:
                c.setValue(new Time(TimestampUtil.currentTimeSeconds() + clockOffsetSeconds).toBleValue());
                break;
            case FIRMWARE_REVISION_STRING:
                c.setValue(firmwareRevision.getBytes(StandardCharsets.UTF_8));
                break;
            case SECURE_LAST_PROCESSED_REQUEST_TOKEN:
                c.setValue(littleEndian(lastProcessedToken));
                break;
            case GATEWAY_NETWORKS_LENGTH:
                c.setValue(littleEndian(networks.size()));
                break;
            case GATEWAY_NETWORKS_RECORD:
                c.setValue((networks.get(selectedNetwork) + "\0").getBytes(StandardCharsets.UTF_8));
                break;
            default:
                // the value stays as the last write or answer left it
        }
    }

    private int write(KontaktDeviceCharacteristic characteristic, BluetoothGattCharacteristic c, byte[] value) {
        switch (characteristic) {
            case SECURE_WRITE:
            case SECURE_STREAMING:
                return secureRequest(characteristic, c, value);
            case CURRENT_TIME:
                clockOffsetSeconds = Time.fromBleValue(value).getUnixTimestamp() - TimestampUtil.currentTimeSeconds();
                return BluetoothGatt.GATT_SUCCESS;
            case GATEWAY_NETWORK_INDEX:
                selectedNetwork = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
                return BluetoothGatt.GATT_SUCCESS;
            case DIAGNOSTIC_NOTIFICATIONS:
                pendingDiagnosticCommand = value[0];
                sendDiagnostics();
                return BluetoothGatt.GATT_SUCCESS;
            case KIOCC:
                kiocc(value);
                return BluetoothGatt.GATT_SUCCESS;
            case KDFU_COMMAND:
                dfu(value);
                return BluetoothGatt.GATT_SUCCESS;
            case KDFU_DATA:
                if (transaction != null) {
                    transaction.write(value, 0, value.length);
                }
                return BluetoothGatt.GATT_SUCCESS;
            case IMAGE_STREAMING_COMMAND:
                streamImage(value);
                return BluetoothGatt.GATT_SUCCESS;
            default:
                return BluetoothGatt.GATT_SUCCESS;
        }
    }

    private void notificationsEnabled(KontaktDeviceCharacteristic characteristic) {
        if (characteristic == LIGHT_SENSOR_PERCENTAGE) {
            send(LIGHT_SENSOR_PERCENTAGE, new byte[]{(byte) lightLevel});
        } else if (characteristic == DIAGNOSTIC_NOTIFICATIONS) {
            sendDiagnostics();
        }
    }

    /**
     * Opens the request with the password, refuses a token older than the last processed one, and
     * otherwise applies it: a read-all answers the configuration as JSON, a config merges its JSON
     * into it. The answer is left on the characteristic, and on the streaming one it is also sent as
     * a notification. A request that does not open fails its write on the secure characteristic; on
     * the streaming one, written without response, it is answered as invalid.
     */
    private int secureRequest(KontaktDeviceCharacteristic characteristic, BluetoothGattCharacteristic c, byte[] value) {
        lastSecureRequestOn = characteristic;
        byte[] plain;
        try {
            plain = SecureFormat.open(password, value);
        } catch (GeneralSecurityException e) {
            if (characteristic == SECURE_STREAMING) {
                send(SECURE_STREAMING, SecureFormat.answer(password, SecureFormat.RESPONSE_INVALID, new byte[0]));
                return BluetoothGatt.GATT_SUCCESS;
            }
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
        ByteBuffer request = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        byte type = request.get();
        int token = request.getInt();
        byte[] data = Arrays.copyOfRange(plain, 5, plain.length);
        byte[] answer;
        if (token < lastProcessedToken) {
            answer = SecureFormat.answer(password, SecureFormat.RESPONSE_TOKEN_EXPIRED, new byte[0]);
        } else if (type == SecureFormat.READ_ALL || type == SecureFormat.CONFIG) {
            lastProcessedToken = token;
            authorized = true;
            if (type == SecureFormat.CONFIG) {
                new Gson().fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class)
                        .entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
                answer = SecureFormat.answer(password, SecureFormat.RESPONSE_OK, new byte[0]);
            } else {
                answer = SecureFormat.answer(password, SecureFormat.RESPONSE_OK, config.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            answer = SecureFormat.answer(password, SecureFormat.RESPONSE_INVALID, new byte[0]);
        }
        c.setValue(answer);
        if (characteristic == SECURE_STREAMING) {
            send(SECURE_STREAMING, answer);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Command 1 asks for the diagnostic frames, command 0 for the visible networks. */
    private void sendDiagnostics() {
        if (pendingDiagnosticCommand == null || !notifying.contains(DIAGNOSTIC_NOTIFICATIONS.getUuid())) {
            return;
        }
        if (pendingDiagnosticCommand == 1) {
            frame(1, flag(apiConnected));
            frame(2, flag(true));
            frame(3, ipAddress);
            frame(4, flag(true));
            frame(5, flag(true));
            frame(6, flag(false));
            frame(7, flag(true));
            frame(8, new byte[]{(byte) mainNetworkRssi});
            frame(9, flag(fallbackNetworkVisible));
            frame(0x0C, flag(true));
        } else if (pendingDiagnosticCommand == 0) {
            for (Object[] network : visibleNetworks) {
                byte[] ssid = ((String) network[0]).getBytes(StandardCharsets.UTF_8);
                byte[] payload = ByteBuffer.allocate(4 + ssid.length).put((byte) (int) (Integer) network[1])
                        .put((byte) (int) (Integer) network[2]).put(ssid).array();
                frame(0, payload);
            }
        }
        pendingDiagnosticCommand = null;
    }

    private void frame(int command, byte[] payload) {
        byte[] frame = new byte[2 + payload.length];
        frame[0] = (byte) payload.length;
        frame[1] = (byte) command;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        send(DIAGNOSTIC_NOTIFICATIONS, frame);
    }

    private static byte[] flag(boolean value) {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    /** KioCC: a start byte, the CBOR length (two bytes, big-endian), then a CBOR map with mid and rid. */
    private void kiocc(byte[] value) {
        if (kioccSilent) {
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int mid = -1;
        int rid = 0;
        try {
            int length = ((value[1] & 0xFF) << 8) | (value[2] & 0xFF);
            if (value[0] != 1 || 3 + length != value.length) {
                throw new IllegalArgumentException("Bad KioCC packet header");
            }
            Map<?, ?> request = cborMapper.readValue(Arrays.copyOfRange(value, 3, 3 + length), Map.class);
            mid = ((Number) request.get("mid")).intValue();
            rid = ((Number) request.get("rid")).intValue();
            answer.put("mid", mid);
            answer.put("rid", rid);
            if (mid == 0x202) {
                logging = ((Number) request.get("lvl")).intValue() != 255;
                answer.put("rc", 0);
            } else if (mid == 0x301) {
                answer.put("rc", 0);
            } else if (mid == 1800 && slots != null) {
                Map<String, Object> slotStates = new LinkedHashMap<>();
                for (Map.Entry<String, Float> slot : slots.entrySet()) {
                    Map<String, Object> state = new LinkedHashMap<>();
                    state.put("det", 1);
                    state.put("err", 0);
                    state.put("val", slot.getValue());
                    state.put("sn", "probe-" + slot.getKey());
                    slotStates.put(slot.getKey(), state);
                }
                answer.put("slots", slotStates);
            } else if (mid == 0x0702) {
                long from = ((Number) request.get("read_from")).longValue();
                long to = Math.min(((Number) request.get("read_to")).longValue(), storage.length);
                long token = ((Number) request.get("token")).longValue();
                answer.put("to", to);
                answer.put("token", token + 1);
                answer.put("desc_version", 1);
                answer.put("data_format", new byte[]{0x0C});
                answer.put("data", Arrays.copyOfRange(storage, (int) from, (int) to));
                answer.put("read_from", from);
                answer.put("read_to", to);
                answer.put("read_token", token);
                answer.put("rc", 0);
            } else {
                answer.put("rc", 2);
            }
        } catch (Exception e) {
            answer.put("mid", mid);
            answer.put("rc", 1);
        }
        sendKiocc(answer);
        if (mid == 0x202 && logging) {
            for (String entry : logEntries) {
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("mid", 0x201);
                log.put("rid", rid);
                log.put("lvl", 2);
                log.put("stamp", TimestampUtil.currentTimeSeconds());
                log.put("msg", entry);
                sendKiocc(log);
            }
        }
    }

    private void sendKiocc(Map<String, Object> message) {
        try {
            byte[] cbor = cborMapper.writeValueAsBytes(message);
            byte[] packet = ByteBuffer.allocate(3 + cbor.length).put((byte) 1).putShort((short) cbor.length).put(cbor).array();
            sendInChunks(KIOCC, packet);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void dfu(byte[] value) {
        KDFUCommand command = KDFUCommand.fromCode(value[0]);
        if (command == null) {
            return;
        }
        switch (command) {
            case GET_STATE:
                respond(command, KDFUResponse.SUCCESS);
                byte[] header = Arrays.copyOf(storedImage, 64);
                sendInChunks(KDFU_DATA, ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN).putInt(0)
                        .putInt(storedImage.length).putInt(transactionSize).putInt(0).put(header).array());
                break;
            case ERASE:
                storedImage = new byte[0];
                respond(command, KDFUResponse.SUCCESS, (byte) 0);
                respond(command, KDFUResponse.SUCCESS, (byte) 1);
                break;
            case START_TRANSACTION:
                transactionSize = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8);
                transaction = new ByteArrayOutputStream();
                respond(command, KDFUResponse.SUCCESS);
                break;
            case FINALIZE_TRANSACTION:
                KDFUResponse result = KDFUResponse.FAILURE;
                if (transaction != null && transaction.size() == transactionSize) {
                    storedImage = ArrayUtils.concat(storedImage, transaction.toByteArray());
                    result = storedImage.length >= 64 && !hasValidHeader(storedImage)
                            ? KDFUResponse.IMAGE_HEADER_INVALID : KDFUResponse.SUCCESS;
                }
                transaction = null;
                transactionSize = 0;
                respond(command, result, littleEndian(storedImage.length));
                break;
            case ACTIVATE:
                ByteBuffer header64 = ByteBuffer.wrap(storedImage).order(ByteOrder.LITTLE_ENDIAN);
                if (!hasValidHeader(storedImage) || header64.getInt(4) != storedImage.length - 64) {
                    respond(command, KDFUResponse.IMAGE_SIZE_INVALID, (byte) 0);
                    break;
                }
                CRC32 crc = new CRC32();
                crc.update(storedImage, 64, storedImage.length - 64);
                if ((int) crc.getValue() != header64.getInt(8)) {
                    respond(command, KDFUResponse.IMAGE_CHECKSUM_INVALID, (byte) 0);
                    break;
                }
                respond(command, KDFUResponse.SUCCESS, (byte) 0);
                firmwareImage = storedImage;
                respond(command, KDFUResponse.SUCCESS, (byte) 1);
                break;
            default:
        }
    }

    private static boolean hasValidHeader(byte[] image) {
        return image.length >= 64 && new String(image, 0, 4, StandardCharsets.US_ASCII).equals("KDFU");
    }

    private void respond(KDFUCommand command, KDFUResponse response, byte... extra) {
        send(KDFU_RESPONSE, ArrayUtils.concat(new byte[]{command.getCode(), response.getCode()}, extra));
    }

    /** Sends START (kind 0 raw, 1 calibration, and the size), DATA frames, BOX frames for an image, then END. */
    private void streamImage(byte[] value) {
        byte[] content;
        int kind;
        if (value[0] == 1) {
            if (!Arrays.equals(Arrays.copyOfRange(value, 1, value.length), calibration)) {
                send(IMAGE_STREAMING_DATA, new byte[]{5, 1});
                return;
            }
            content = image;
            kind = 0;
        } else {
            if (value[0] == 3) {
                for (int i = 0; i < calibration.length; i++) {
                    calibration[i]++;
                }
            }
            content = calibration;
            kind = 1;
        }
        send(IMAGE_STREAMING_DATA, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) kind)
                .putInt(content.length).array());
        for (int start = 0; start < content.length; start += CHUNK - 1) {
            send(IMAGE_STREAMING_DATA, ArrayUtils.concat(new byte[]{2}, Arrays.copyOfRange(content, start, Math.min(content.length, start + CHUNK - 1))));
        }
        if (kind == 0) {
            for (int[] box : recognitionBoxes) {
                send(IMAGE_STREAMING_DATA, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 3)
                        .putShort((short) box[0]).putShort((short) box[1]).putShort((short) box[2]).putShort((short) box[3]).array());
            }
        }
        send(IMAGE_STREAMING_DATA, new byte[]{4});
    }

    private static byte[] littleEndian(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
