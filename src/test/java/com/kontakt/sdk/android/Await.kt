package com.kontakt.sdk.android

import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper, moving its clock on in small steps, until the condition holds: callbacks
 * reach the main thread as on Android, and delayed steps come due.
 */
fun awaitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Condition not met in $timeoutMillis ms")
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(2)
    }
}
