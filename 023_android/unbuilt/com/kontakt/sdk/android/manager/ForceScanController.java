/*
 * Runs an optional force-scan Runnable on its own thread, guarded by a three-state machine. start
 * launches a thread only from READY; stop interrupts a running thread and returns to READY so it
 * can start again; finish interrupts any thread and moves to FINISHED, after which start and stop
 * do nothing. Every state change happens inside a synchronized method, so calls from different
 * threads see one consistent state. A controller built with a null runnable, such as DISABLED, is
 * never enabled, and each of its control calls only logs and returns.
 */
package com.kontakt.sdk.android.manager;

import com.kontakt.sdk.android.util.Logger;

import java.util.concurrent.ThreadFactory;

/**
 * Force scan controller.
 * Runs the force scan runner on a dedicated thread.
 *
 */

final class ForceScanController {

    private enum State {
        READY,
        RUNNING,
        FINISHED
    }

    private static final String TAG = ForceScanController.class.getSimpleName();
    private static final String FORCE_SCAN_THREAD_TAG = "force-scan-thread";
    private static final ThreadFactory FORCE_SCAN_THREAD_FACTORY = new ForceScanThreadFactory();

    /**
     * Shared instance with no runnable, used where force scanning is off.
     */
    static final ForceScanController DISABLED = new ForceScanController(null);

    private final Runnable forceScanRunner;

    private Thread forceScanThread;
    private State state;

    private ForceScanController(Runnable forceScanTask) {
        this.forceScanRunner = forceScanTask;
        this.state = State.READY;
    }

    static ForceScanController of(Runnable forceScanTask) {
        return new ForceScanController(forceScanTask);
    }

    synchronized void start() {
        if (!isEnabled()) {
            Logger.d(TAG, "ForceScanController not enabled");
            return;
        }

        if (isReady()) {
            // A fresh thread is made on each start because a Java Thread cannot be started twice.
            this.forceScanThread = FORCE_SCAN_THREAD_FACTORY.newThread(forceScanRunner);
            this.forceScanThread.start();
            setState(State.RUNNING);
        }
    }

    synchronized void stop() {
        if (!isEnabled()) {
            Logger.d(TAG, "ForceScanController not enabled");
            return;
        }

        if (isRunning()) {
            // Interrupt only signals the runner; this method does not wait for the thread to end.
            forceScanThread.interrupt();
            forceScanThread = null;
            setState(State.READY);
        }
    }

    synchronized void finish() {
        if (!isEnabled()) {
            Logger.d(TAG, "ForceScanController not enabled");
            return;
        }

        // Calling finish again after FINISHED does nothing.
        if (!isFinished()) {
            if (forceScanThread != null) {
                forceScanThread.interrupt();
                forceScanThread = null;
            }
            setState(State.FINISHED);
        }
    }

    public synchronized boolean isRunning() {
        return this.state == State.RUNNING;
    }

    public synchronized boolean isFinished() {
        return this.state == State.FINISHED;
    }

    public synchronized boolean isReady() {
        return this.state == State.READY;
    }

    boolean isEnabled() {
        return this.forceScanRunner != null;
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods, which hold the lock.
     */
    private void setState(State state) {
        this.state = state;
    }

    private static class ForceScanThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, FORCE_SCAN_THREAD_TAG);
            thread.setUncaughtExceptionHandler(new ExceptionHandler());
            return thread;
        }
    }

    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger.crashlyticsExceptionLog(throwable);
            Logger.e(TAG, ": Uncaught exception thrown: " + throwable.getMessage());
            // After logging, the throwable is rethrown wrapped, so it still escapes the handler.
            throw new RuntimeException(throwable);
        }
    }
}
