/*
 * Alternates between active and passive monitoring using two threads joined by a queue. The
 * producer posts a start code, sleeps for the active period, posts a stop code, sleeps for the
 * passive period, and repeats until interrupted, then posts a dismiss code. The consumer takes
 * codes one by one, runs the active or passive runner, and exits on dismiss. Because the threads
 * are created in the constructor, start can be called only once per instance.
 */
package com.kontakt.sdk.android.manager;

import com.kontakt.sdk.android.configuration.MonitorPeriod;
import com.kontakt.sdk.android.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A controller class alternating between active and passive monitoring periods.
 * 
 */

final class MonitorController {

    private static final String TAG = MonitorController.class.getSimpleName();
    private static final int MESSAGE_DISMISS = -1;
    private static final int MESSAGE_MONITOR_START = 0;
    private static final int MESSAGE_MONITOR_STOP = 1;

    private final MonitorPeriod monitorPeriod;
    private final Runnable monitorActiveRunner;
    private final Runnable monitorPassiveRunner;
    private final BlockingQueue<Integer> messageQueue;
 
    private final Thread producerThread;
    private final Thread consumerThread;

    private MonitorController(Builder builder) {
        this.monitorPeriod = builder.monitorPeriod;
        this.monitorActiveRunner = builder.monitorActiveRunner;
        this.monitorPassiveRunner = builder.monitorPassiveRunner;
        // Capacity one: each put blocks until the consumer has taken the previous code, so a slow
        // runner holds back the producer's timer.
        this.messageQueue = new LinkedBlockingQueue<>(1);
        this.producerThread = new Thread(new Producer(), "monitor-message-producer-thread");
        this.consumerThread = new Thread(new Consumer(), "monitor-message-consumer-thread");
    }

    void start() {
        consumerThread.start();
        producerThread.start();
    }

    void stop() {
        // Only the producer is interrupted; the consumer ends when it takes the dismiss code the
        // producer posts on its way out. Neither thread is awaited.
        producerThread.interrupt();
    }

    private class Producer implements Runnable {
        @Override
        public void run() {
            try {
                // The interrupt normally arrives inside sleep or put and goes to the catch; this
                // check covers a flag set between those calls.
                while (!Thread.currentThread().isInterrupted()) {
                    // start monitoring
                    Logger.d(TAG, ": Starting monitoring");
                    messageQueue.put(MESSAGE_MONITOR_START);
                    // Example: with an active period of 5000 ms and a passive one of 10000 ms,
                    // codes are posted at about 0 (start), 5000 (stop), and 15000 (start), plus
                    // any time spent waiting on the queue.
                    TimeUnit.MILLISECONDS.sleep(monitorPeriod.getActivePeriod());

                    // stop monitoring
                    Logger.d(TAG, ": Stopping monitoring");
                    messageQueue.put(MESSAGE_MONITOR_STOP);
                    TimeUnit.MILLISECONDS.sleep(monitorPeriod.getPassivePeriod());
                }
                Logger.d(TAG, ": Dismissing consumer thread");
                messageQueue.put(MESSAGE_DISMISS);
            } catch (InterruptedException ex) {
                try {
                    // Throwing the exception cleared the interrupt flag, so this put may wait
                    // until the consumer frees the single slot.
                    messageQueue.put(MESSAGE_DISMISS);
                } catch (InterruptedException interruptedEx) {
                    Logger.d(TAG, "Monitoring interrupted");
                }
            }
        }
    }

    private class Consumer implements Runnable {
        @Override
        public void run() {
            try {
                boolean running = true;
                while (running) {
                    // Blocks until the producer posts a code.
                    int code = messageQueue.take();
                    switch (code) {
                        case MESSAGE_MONITOR_START: {
                            monitorActiveRunner.run();
                            break;
                        }
                        case MESSAGE_MONITOR_STOP: {
                            monitorPassiveRunner.run();
                            break;
                        }
                        // Dismiss and any unknown code throw to leave the loop through the catch
                        // below.
                        case MESSAGE_DISMISS:
                        default:
                            throw new InterruptedException();
                    }
                }
            } catch (InterruptedException ex) {
                Logger.d(TAG, ": Consumer thread interrupted");
            }
        }
    }

    static class Builder {

        private MonitorPeriod monitorPeriod;
        private Runnable monitorActiveRunner;
        private Runnable monitorPassiveRunner;

        public Builder setMonitorActiveRunner(Runnable monitorRunner) {
            this.monitorActiveRunner = monitorRunner;
            return this;
        }

        public Builder setMonitorPassiveRunner(Runnable monitorRunner) {
            this.monitorPassiveRunner = monitorRunner;
            return this;
        }

        public Builder setMonitorPeriod(MonitorPeriod monitorPeriod) {
            this.monitorPeriod = monitorPeriod;
            return this;
        }

        /**
         * The fields are copied without checks, and both threads use all three values.
         */
        public MonitorController build() {
            return new MonitorController(this);
        }
    }
}
