/*
 * Drives one device connection from start to finish under a JUnit runner. The cloud is seeded with
 * a device, a device with the same MAC and password is installed, the SDK is pointed at the
 * cloud's URL, and a connection reads two values before closing. Each step is asynchronous:
 * callbacks append a marker to the shared done list, and await runs the main looper until that
 * marker or "error" shows up. Calls must keep this order, because each one is issued only after
 * the previous await returns.
 */
import android.content.Context;

import com.kontakt.sdk.android.ble.connection.ErrorCause;
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnection;
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnectionFactory;
import com.kontakt.sdk.android.ble.connection.ReadListener;
import com.kontakt.sdk.android.ble.device.SecureProfile;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.paginated.Devices;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.model.DeviceType;
import com.kontakt.sdk.android.common.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cloud.StubCloud;
import device.StubDevice;

/**
 * What an app does: initializes the SDK, builds the cloud client, connects to a device, reads its
 * time and development version, and closes. The cloud and the device are the stand-ins of stubs/,
 * and Robolectric plays the phone. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionExample {

    /**
     * Written by every callback and read by await. Markers are step names, plus "error", which
     * ends every later wait at once. The list is never cleared, so a marker left by an earlier
     * step would also satisfy a later await for the same name.
     */
    private final List<String> done = new ArrayList<>();

    @Test
    public void run() throws Exception {
        try (StubCloud stubCloud = new StubCloud("example-api-key")) {
            // Uses the same unique id, model and firmware revision as the SecureProfile built
            // below, and the same password as the device installed next.
            stubCloud.addDevice("ex01", "secret", DeviceType.BEACON, Model.BEACON_PRO, "2.11.0");
            new StubDevice("AA:BB:CC:DD:EE:01", "secret").install();

            KontaktSDK.initialize("example-api-key");
            // The cloud client is created only after the API URL is set to stubCloud.url().
            KontaktSDK.setApiUrl(stubCloud.url());
            KontaktCloud cloud = KontaktCloud.newInstance();
            Devices devices = cloud.devices().fetch().withIds("ex01").execute();
            System.out.println("Cloud device: " + devices.getContent().get(0).getUniqueId()
                    + ", model " + devices.getContent().get(0).getModel());

            Context context = RuntimeEnvironment.getApplication();
            SecureProfile profile = new SecureProfile.Builder().macAddress("AA:BB:CC:DD:EE:01").uniqueId("ex01")
                    .model(Model.BEACON_PRO).firmwareRevision("2.11.0").build();
            KontaktDeviceConnection connection = KontaktDeviceConnectionFactory.create(context, profile,
                    new KontaktDeviceConnection.ConnectionListener() {
                        @Override
                        public void onConnectionOpened() {
                            System.out.println("Connection opened");
                        }

                        @Override
                        public void onConnected() {
                            System.out.println("Connected");
                            done.add("connected");
                        }

                        @Override
                        public void onErrorOccured(int status) {
                            System.out.println("Connection error " + status);
                            done.add("error");
                        }

                        @Override
                        public void onDisconnected() {
                            System.out.println("Disconnected");
                            done.add("disconnected");
                        }
                    });

            connection.connect();
            await("connected");
            // The timestamp is multiplied by 1000 because Date takes milliseconds. For example, a
            // value of 1700000000 becomes 1700000000000 ms.
            connection.readTime(listener("Device time", time -> new Date(time.getUnixTimestamp() * 1000).toString()));
            await("Device time");
            connection.readDevelopmentVersion(listener("Development version", version -> version));
            await("Development version");
            connection.close();
            // Closing finishes through onDisconnected, so the test waits for it before the try
            // block closes stubCloud.
            await("disconnected");
        }
    }

    private interface Format<T> {
        String format(T value);
    }

    /**
     * Both outcomes record the step name, so await returns after either a success or a failure.
     * Only the printed line shows which one happened.
     */
    private <T> ReadListener<T> listener(final String name, final Format<T> format) {
        return new ReadListener<T>() {
            @Override
            public void onReadSuccess(T value) {
                System.out.println(name + ": " + format.format(value));
                done.add(name);
            }

            @Override
            public void onReadFailure(ErrorCause cause) {
                System.out.println(name + " failed: " + cause);
                done.add(name);
            }
        };
    }

    /** Lets the main looper run, as Android would, until the step is done. */
    private void await(String step) throws InterruptedException {
        // Ten-second deadline. Each pass lets the main looper run posted work for 20 ms, then
        // sleeps 2 ms before checking again. A recorded "error" stops the loop without throwing.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.contains(step) && !done.contains("error")) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("No " + step + " in time");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }
}
