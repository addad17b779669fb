/*
 * Binds to ProximityService and drives scanning through Messenger messages: connect binds,
 * initializeScan or restartScan first resolves shuffled spaces through ShuffledSpacesManager, and
 * only then is a start or restart bundle sent. The pair serviceConnection and serviceMessenger
 * decides isConnected, so connect must have reported onServiceReady before a scan can start;
 * otherwise the start message is dropped. Replies from the service come back to ManagerHandler
 * through the replyTo messenger and are the only place isScanning is set. Each start builds a new
 * cache provider and event collector, which disconnect, a failed start or the clear methods later
 * stop or clear.
 */
package com.kontakt.sdk.android.ble.manager.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.kontakt.sdk.android.ble.cache.CacheProvider;
import com.kontakt.sdk.android.ble.cache.FutureShufflesCache;
import com.kontakt.sdk.android.ble.configuration.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.manager.listeners.InternalProximityListener;
import com.kontakt.sdk.android.ble.manager.service.AbstractServiceConnector;
import com.kontakt.sdk.android.ble.monitoring.EventCollector;
import com.kontakt.sdk.android.ble.monitoring.IEventCollector;
import com.kontakt.sdk.android.ble.service.ProximityService;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.common.interfaces.SDKSupplier;
import com.kontakt.sdk.android.common.interfaces.SDKTriProvider;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

/**
 * @hide
 */
public class InternalProximityManager extends AbstractServiceConnector {

    static final String TAG = InternalProximityManager.class.getSimpleName();

    /**
     * Kept for the CacheProvider built on each scan start.
     */
    private final KontaktCloud kontaktCloud;
    /**
     * Created once per manager; its onDestroy runs at the end of every disconnect that found the
     * service bound.
     */
    private final ShuffledSpacesManager shuffledSpacesManager;

    private Context context;

    /**
     * Set as replyTo on every outgoing message, so each service reply reaches ManagerHandler.
     */
    private Messenger managerMessenger;
    /**
     * Set in onServiceConnected and cleared on disconnect; non-null together with
     * serviceConnection means connected, while serviceConnection alone means a bind is still
     * pending.
     */
    Messenger serviceMessenger;
    private InternalProximityListener proximityListener;
    private ServiceConnection serviceConnection;

    /**
     * The notification values are pushed to the service only in onServiceConnected, so they must
     * be set before connect to apply to that binding; -1 marks an id or type that was never set.
     */
    private Notification foregroundNotification;
    private int notificationId = -1;
    private int foregroundServiceType = -1;

    /**
     * Volatile because ManagerHandler writes it without taking the manager's lock.
     */
    volatile boolean isScanning;

    /**
     * Replaced on each scan start; the previous one is stopped first.
     */
    private IEventCollector eventCollector;
    /**
     * Null until the first scan start, so both clear methods skip it before then.
     */
    private FutureShufflesCache shufflesCache;

    /**
     * Bind, unbind and the ANDROID_ID lookup all use the stored application context.
     */
    public InternalProximityManager(Context context, KontaktCloud kontaktCloud) {
        super(context);
        SDKPreconditions.checkNotNull(kontaktCloud);

        this.context = context.getApplicationContext();
        this.managerMessenger = new Messenger(new ManagerHandler(this));
        this.shuffledSpacesManager = new ShuffledSpacesManager(kontaktCloud);
        this.kontaktCloud = kontaktCloud;

    }

    /**
     * Leaves foregroundServiceType untouched, so it stays -1 unless the three-argument overload
     * set it earlier.
     */
    public void setForegroundNotification(Notification notification, int notificationId) {
        this.notificationId = notificationId;
        this.foregroundNotification = notification;
    }

    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public void setForegroundNotification(Notification notification, int notificationId, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.foregroundNotification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) @Override
    public synchronized void connect(OnServiceReadyListener onServiceReadyListener) {
        SDKPreconditions.checkNotNull(onServiceReadyListener, "OnServiceReadyListener is null.");

        if (isConnected()) {
            onServiceReadyListener.onServiceReady();
            Logger.d("ProximityManager already connected to ProximityService.");
            return;
        }

        // The connection is stored before binding because bindService needs it and because
        // isConnected checks it. A binding that has not answered yet is released first.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = buildServiceConnection(onServiceReadyListener);
        bindService();
    }

    private ServiceConnection buildServiceConnection(final OnServiceReadyListener onServiceReadyListener) {
        return new ServiceConnection() {
            // The binder must implement both the Messenger supplier and the notification provider;
            // failing either cast reports a bind error, and serviceMessenger stays null, so
            // isConnected stays false.
            @Override public void onServiceConnected(ComponentName name, IBinder serviceBinder) {

                final SDKSupplier<Messenger> messengerSupplier;
                try {
                    //noinspection unchecked
                    messengerSupplier = (SDKSupplier<Messenger>) serviceBinder;
                } catch (ClassCastException ex) {
                    String message = "Unexpected service binder for proximity service: " + serviceBinder.getClass() + ", expected Messenger supplier";
                    onServiceReadyListener.onServiceBindError(message);
                    return;
                }

                final SDKTriProvider<Notification, Integer, Integer> notificationProvider;
                try {
                    //noinspection unchecked
                    notificationProvider = (SDKTriProvider<Notification, Integer, Integer>) serviceBinder;
                } catch (ClassCastException ex) {
                    String message = "Unexpected service binder for proximity service: " + serviceBinder.getClass() + ", expected Notification provider";
                    onServiceReadyListener.onServiceBindError(message);
                    return;
                }

                // The messenger is set before the listener runs, so isConnected is already true
                // inside onServiceReady and a scan started there can send its message.
                serviceMessenger = messengerSupplier.get();
                notificationProvider.set(foregroundNotification, notificationId, foregroundServiceType);
                onServiceReadyListener.onServiceReady();
                Logger.d("Proximity Service connected.");
            }
            @Override public void onServiceDisconnected(ComponentName name) {
                // Messages wait until the service is bound again.
                serviceMessenger = null;
                Logger.d("Proximity Service disconnected.");
            }
        };
    }

    @Override
    public synchronized void disconnect() {
        if (!isConnected()) {
            // A binding that has not answered yet, or whose service died, is still released.
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
                serviceConnection = null;
            }
            Logger.d(TAG + ": ProximityManager already disconnected.");
            return;
        }

        // Stop an ongoing scan and its event collector before unbinding
        if(isScanning()) {
            // finishScan needs isConnected, so it must run before serviceMessenger is cleared
            // below.
            finishScan();
        }
        if (eventCollector != null) eventCollector.stop();
        try {
            if (serviceConnection != null) {
                // 6: stop service
                Message message = createMessage(6, null);
                try {
                    serviceMessenger.send(message);
                } finally {
                    // Unbinding in finally releases the binding even when the send throws.
                    context.unbindService(serviceConnection);
                    serviceConnection = null;
                    serviceMessenger = null;
                }
            }

            super.disconnect();
        } catch (RemoteException e) {
            Logger.e(TAG + ": unexpected exception thrown while disconnecting from ProximityService ", e);
            throw new IllegalStateException(e);
        } finally {
            // Runs after a disconnect that failed too; an early return skips it.
            shuffledSpacesManager.onDestroy();
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return serviceConnection != null && serviceMessenger != null;
    }

    /**
     * Returns once resolving is queued; the start happens in the resolve callback, possibly after
     * this lock is released.
     */
    public synchronized void initializeScan(ScanContext scanContext, InternalProximityListener proximityListener) {
        SDKPreconditions.checkNotNull(scanContext, "ScanContext cannot be null");
        SDKPreconditions.checkNotNull(proximityListener, "InternalProximityListener cannot be null");

        Logger.d("Initializing scan...");

        resolveShuffledSpaces(scanContext, proximityListener, false);
    }

    /**
     * Passes the restart flag, so startScanIfConnected skips its already-scanning check and sends
     * code 2 instead of 1.
     */
    public synchronized void restartScan(ScanContext scanContext, InternalProximityListener proximityListener) {
        SDKPreconditions.checkNotNull(scanContext, "ScanContext cannot be null");
        SDKPreconditions.checkNotNull(proximityListener, "InternalProximityListener cannot be null");

        resolveShuffledSpaces(scanContext, proximityListener, true);
    }

    /**
     * isScanning is not cleared here; it turns false only when ManagerHandler receives the reply
     * to code 3.
     */
    public synchronized void finishScan() {
        Logger.d("Finishing scan...");
        if (!isConnected()) {
            Logger.d("ProximityManager not connected");
            return;
        } else if (!isScanning()) {
            Logger.d("ProximityManager is not scanning");
            return;
        }
        detachListener();

        // 3: finish scanning
        Message message = createMessage(3, null);
        sendMessage(message);

        // The field still holds the last attached listener, since detachListener does not clear
        // it, so onScanStop reaches that listener.
        if (proximityListener != null) proximityListener.onScanStop();
    }

    public synchronized boolean isScanning() {
        return isScanning;
    }

    private synchronized void attachListener(InternalProximityListener proximityListener) {
        SDKPreconditions.checkNotNull(proximityListener, "Proximity listener is null");
        this.proximityListener = proximityListener;

        // 4: attach listener
        Message message = createMessage(4, proximityListener);
        sendMessage(message);
    }

    private synchronized void detachListener(){
        if(proximityListener != null) {
           // 5: detach listener
           Message message = createMessage(5, proximityListener);
           sendMessage(message);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; a false return means the bind
     * request was not accepted, and this is turned into an exception for the caller of connect.
     */
    private void bindService() {
        Logger.d("Binding to ProximityService...");
        Intent serviceIntent = new Intent(context, ProximityService.class);
        boolean isBindRequestSent = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!isBindRequestSent) {
            String serviceName = ProximityService.class.getSimpleName();
            throw new RuntimeException(String.format("Could not connect to %s. Please check if the %s is registered in AndroidManifest.xml", serviceName, serviceName));
        }
    }

    /**
     * Resolves all shuffled spaces if needed, based on passed context. When the resolving is done, it starts
     * (or restarts) scanning in the proximity service.
     *
     * @param scanContext
     * @param proximityListener
     * @param restartScan
     */
    private void resolveShuffledSpaces(ScanContext scanContext,
                                       final InternalProximityListener proximityListener,
                                       final boolean restartScan) {

        Logger.d("Resolving shuffled spaces...");
        // The callback may run after the synchronized caller has returned; startScanIfConnected is
        // not synchronized itself but calls the synchronized isScanning and attachListener.
        shuffledSpacesManager.resolve(scanContext, new ShuffledSpacesManager.OnSpacesResolvedListener() {
            @Override public void onSpacesResolved(ScanContext scanContext) {
                Logger.d("Shuffled spaces resolved.");
                startScanIfConnected(scanContext, restartScan, proximityListener);
            }

            // On error no start message is sent; only the listener is told.
            @Override public void onError(ScanError exception) {
                Logger.e("Shuffled spaces resolving error: " + exception.getMessage());
                proximityListener.onScanError(exception);
            }
        });
    }

    /**
     * Starts scanning for beacons which match passed context.
     *
     * Sends a start (or restart) request to {@linkplain ProximityService} and then attaches the listener.
     *
     * If scanning is already in progress and no restart is requested, new scan will not be started
     * and method returns immediately rather than reporting error.
     *
     * @param scanContext devices which match this context will be found
     * @param proximityListener listener for getting callbacks of found devices
     * @param didCallFromValidCallback whether a restart of the scan is requested
     */
    void startScanIfConnected(ScanContext scanContext,
                              boolean didCallFromValidCallback,
                              InternalProximityListener proximityListener) {

        // For example, a second initializeScan while scanning returns here, whereas restartScan
        // passes true and goes on to send code 2.
        if (isScanning() && !didCallFromValidCallback) {
            Logger.d("ProximityManager is already scanning.");
            return;
        }

        // A new provider per start replaces shufflesCache, so the clear methods always act on the
        // latest scan's cache.
        CacheProvider cacheProvider = new CacheProvider(context, kontaktCloud, scanContext);
        shufflesCache = cacheProvider.provideFutureShuffles();
        // Started before the send because the bundle carries this collector to the service.
        startEventCollector(scanContext);

        ProximityService.Bundle bundle = new ProximityService.Bundle(scanContext, cacheProvider, eventCollector);
        // 2: restart scanning, 1: start scanning
        int messageCode = didCallFromValidCallback ? 2 : 1;

        Message message = createMessage(messageCode, bundle);
        // A start that does not reach the service, before it is bound or after it died, is not
        // reported and stops its collector.
        if (!sendMessage(message)) {
            eventCollector.stop();
            return;
        }
        // The listener is attached after the start message.
        attachListener(proximityListener);

        // Reported as soon as the message is sent, before the service reply sets isScanning, so
        // isScanning can still be false here.
        proximityListener.onScanStart();
    }

    /**
     * Returns false on disconnect or RemoteException; only startScanIfConnected uses the result.
     */
    private boolean sendMessage(Message message) {
        if (isConnected()) {
            try {
               serviceMessenger.send(message);
               return true;
            } catch (RemoteException e) {
                Logger.e(TAG + ": message " + message.what + " did not reach ProximityService", e);
                return false;
            }
         } else {
            Logger.d("ProximityManager already disconnected");
            return false;
         }
    }

    /**
     * arg1 and arg2 are -1 on requests; in replies ManagerHandler reads arg1 as the status.
     */
    private Message createMessage(int messageCode, Object obj) {
        Message message = Message.obtain(null, messageCode, -1, -1, obj);
        message.replyTo = managerMessenger;
        return message;
    }

    /**
     * Stopping the old collector first keeps a single collector running across restarts.
     */
    private void startEventCollector(ScanContext scanContext) {
        if (eventCollector != null) eventCollector.stop();
        EventCollector.EventSender sender = new EventCollector.EventSender(
                getAndroidId(), scanContext.getTelemetryProcessorEnvironment());
        eventCollector = new EventCollector(sender, scanContext);
        eventCollector.start();
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("unused")
    public synchronized void clearCache() {
        Logger.d("Clearing cache...");

        if(shufflesCache != null){
            shufflesCache.clear();
        }
        clearEventCollector();
    }

    public synchronized void clearBuffers() {
        Logger.d("Clearing buffers...");
        if(shufflesCache != null){
            shufflesCache.clearBuffers();
        }
        clearEventCollector();
    }

    private void clearEventCollector() {
        Logger.d("Clearing event collector...");
        if(eventCollector != null) {
            eventCollector.clear();
        }
    }

    /**
     * Runs on the looper of the thread that built the manager, since the default Handler
     * constructor is used. Example: a reply with what 1 and arg1 200 sets isScanning to true, any
     * other arg1 sets it to false, and codes 3 and 6 clear it.
     */
    private static final class ManagerHandler extends Handler {

        private final InternalProximityManager manager;

        ManagerHandler(InternalProximityManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    // 200 in arg1 means the scan was started
                    manager.isScanning = (msg.arg1 == 200);
                    break;
                case 3:
                case 6:
                    manager.isScanning = false;
                    break;
                default:
                    // Any other reply code throws on the handler's thread.
                    throw new IllegalArgumentException("Unsupported response code: " + msg.what);
            }
        }
    }
}
