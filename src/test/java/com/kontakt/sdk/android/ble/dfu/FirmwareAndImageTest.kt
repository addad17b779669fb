/*
 * Checks firmware update and image streaming on a connected Fixture. The update helper picks
 * either the cloud download or the given-binary overload of updateFirmware, then waits for finish
 * or error on a DfuListener. The device's stored image is then compared byte for byte with one
 * built by StubDevice.firmwareImage. Image streaming results land in an ImageListener, whose await
 * returns on the first image, calibration or error. Both features report "No authorization command
 * available" once the pending config for dev1 is cleared, which is how those error tests provoke
 * failures.
 */
package com.kontakt.sdk.android.ble.dfu

import com.kontakt.sdk.android.Fixture
import com.kontakt.sdk.android.awaitUntil
import com.kontakt.sdk.android.ble.exception.KontaktDfuException
import com.kontakt.sdk.android.ble.image_streaming.ImageMetadata
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingInput
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingListener
import com.kontakt.sdk.android.ble.image_streaming.RecognitionBox
import com.kontakt.sdk.android.ble.image_streaming.event.CalibrationProgress
import com.kontakt.sdk.android.ble.image_streaming.event.RawProgress
import com.kontakt.sdk.android.ble.image_streaming.event.StreamingEvent
import com.kontakt.sdk.android.common.model.Firmware
import device.StubDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirmwareAndImageTest {

    /**
     * Keeps every reported percentage in order and flags completion; onStarted is ignored.
     */
    private class DfuListener : FirmwareUpdateListener {
        val progress = mutableListOf<Int>()
        var finished = false
        var error: KontaktDfuException? = null
        override fun onStarted() {}
        override fun onFinished(updateDurationMillis: Long) { finished = true }
        override fun onProgress(percentComplete: Int, details: String) { progress += percentComplete }
        override fun onError(exception: KontaktDfuException) { error = exception }
    }

    private class ImageListener : ImageStreamingListener {
        val progress = mutableListOf<StreamingEvent>()
        var image: Pair<ByteArray, ImageMetadata>? = null
        var calibration: ByteArray? = null
        var error: String? = null
        override fun onProgress(event: StreamingEvent) { progress += event }
        override fun onRawImage(image: ByteArray, metadata: ImageMetadata) { this.image = image to metadata }
        override fun onCalibration(calibration: ByteArray) { this.calibration = calibration }
        override fun onError(message: String) { error = message }
        /**
         * Waits for whichever of the three results comes first; progress events alone do not end
         * the wait.
         */
        fun await() = apply { awaitUntil { image != null || calibration != null || error != null } }
    }

    /**
     * Must match the name and version registered with addFirmware, or the download path cannot
     * find it.
     */
    private val firmware = Firmware("beacon-pro", "3.0.0")

    private fun update(fixture: Fixture, binary: ByteArray?): DfuListener {
        val listener = DfuListener()
        // A null binary selects the overload that downloads the firmware from the cloud.
        if (binary == null) fixture.connection.updateFirmware(firmware, fixture.cloud, listener, false)
        else fixture.connection.updateFirmware(firmware, binary, fixture.cloud, listener, false)
        // The timeout is 60 s, four times the default.
        awaitUntil(60_000) { listener.finished || listener.error != null }
        return listener
    }

    @Test
    fun firmwareDownloadedFromTheCloudIsInstalled() {
        val fixture = Fixture().connect()
        val image = StubDevice.firmwareImage(ByteArray(300) { it.toByte() })
        fixture.stubCloud.addFirmware("beacon-pro", "3.0.0", image)

        val listener = update(fixture, null)

        assertTrue(listener.error?.message, listener.finished)
        // On success the last progress report is 100.
        assertEquals(100, listener.progress.last())
        assertArrayEquals(image, fixture.device.firmwareImage)
        fixture.close()
    }

    @Test
    fun aGivenBinaryIsUploadedInSeveralTransactions() {
        val fixture = Fixture().connect()
        val image = StubDevice.firmwareImage(ByteArray(5000) { (it * 7).toByte() })

        val listener = update(fixture, image)

        assertTrue(listener.error?.message, listener.finished)
        // A 5000-byte payload must report at least one intermediate value between 21 and 97,
        // showing progress during the upload.
        assertTrue(listener.progress.any { it in 21..97 })
        assertArrayEquals(image, fixture.device.firmwareImage)
        fixture.close()
    }

    @Test
    fun aSecondUpdateOnOneConnectionInstallsItsOwnBinary() {
        val fixture = Fixture().connect()
        val first = StubDevice.firmwareImage(ByteArray(300) { it.toByte() })
        val second = StubDevice.firmwareImage(ByteArray(400) { (it * 3).toByte() })

        // The first update must finish before the second starts on the same connection. The device
        // must then hold the second binary, not the first.
        assertTrue(update(fixture, first).finished)
        val listener = update(fixture, second)

        assertTrue(listener.error?.message, listener.finished)
        assertArrayEquals(second, fixture.device.firmwareImage)
        fixture.close()
    }

    @Test
    fun aBadHeaderOrChecksumIsReportedAndNothingIsInstalled() {
        // Both images are built from 100 zero bytes. One gets its first byte replaced to break the
        // header; the other gets byte 70 set to break the checksum.
        val badHeader = StubDevice.firmwareImage(ByteArray(100)).also { it[0] = 'X'.code.toByte() }
        val badChecksum = StubDevice.firmwareImage(ByteArray(100)).also { it[70] = 1 }

        for ((binary, message) in listOf(badHeader to "Received image header has incorrect format.",
                                         badChecksum to "Received image checksum was invalid.")) {
            val fixture = Fixture().connect()
            val error = update(fixture, binary).error!!
            assertEquals(message, error.message)
            // Neither error is recoverable, and the device's stored image stays empty.
            assertFalse(error.isRecoverable)
            assertEquals(0, fixture.device.firmwareImage.size)
            fixture.close()
        }
    }

    @Test
    fun aFailedDownloadOrAuthorizationIsReported() {
        val fixture = Fixture().connect()
        // No firmware was added to the cloud, so the download fails and its reason is wrapped in
        // the error message.
        assertEquals("Downloading the firmware failed: Unknown firmware: beacon-pro/3.0.0", update(fixture, null).error!!.message)
        fixture.close()

        val unauthorized = Fixture().connect()
        unauthorized.record.pendingConfig = null
        // Without a pending config the authorization error is reported, even though these 100 zero
        // bytes carry no valid header.
        assertEquals("No authorization command available for this beacon", update(unauthorized, ByteArray(100)).error!!.message)
        unauthorized.close()
    }

    @Test
    fun calibrationIsStreamed() {
        val fixture = Fixture().connect()

        val listener = ImageListener().also { fixture.connection.startImageStreaming(fixture.cloud, it) }.await()

        // With no calibration input, streaming returns the calibration 9, 8, 7, 6 and ends at
        // progress 4 of 4.
        assertArrayEquals(byteArrayOf(9, 8, 7, 6), listener.calibration)
        assertEquals(CalibrationProgress(4, 4), listener.progress.last())
        fixture.close()
    }

    @Test
    fun aRawImageComesWithItsRecognitionBoxes() {
        val fixture = Fixture().connect()

        // Passing calibration bytes yields a raw image instead. The same calibration comes back in
        // its metadata, and progress ends at 50 of 50.
        val listener = ImageListener().also { fixture.connection.startImageStreaming(fixture.cloud, it, byteArrayOf(9, 8, 7, 6)) }.await()

        val (image, metadata) = listener.image!!
        assertArrayEquals(fixture.device.image, image)
        assertEquals(listOf(RecognitionBox(1, 2, 30, 40)), metadata.recognitionBoxes)
        assertArrayEquals(byteArrayOf(9, 8, 7, 6), metadata.calibration)
        assertEquals(RawProgress(50, 50), listener.progress.last())
        fixture.close()
    }

    @Test
    fun recalibrationThenARawImageOnOneConnectionReachTheirOwnListeners() {
        val fixture = Fixture().connect()

        val recalibration = ImageListener().also {
            // Recalibration yields 10, 9, 8, 7 rather than the default 9, 8, 7, 6, and no image.
            // That calibration then feeds a raw-image request on the same connection.
            fixture.connection.startImageStreaming(fixture.cloud, it, ImageStreamingInput.Recalibration)
        }.await()
        val raw = ImageListener().also {
            fixture.connection.startImageStreaming(fixture.cloud, it, ImageStreamingInput.RawImage(recalibration.calibration!!))
        }.await()

        assertArrayEquals(byteArrayOf(10, 9, 8, 7), recalibration.calibration)
        assertEquals(null, recalibration.image)
        assertArrayEquals(fixture.device.image, raw.image!!.first)
        assertArrayEquals(byteArrayOf(10, 9, 8, 7), raw.image!!.second.calibration)
        // RawImage must compare equal by the content of its calibration bytes, not by array
        // identity.
        assertEquals(ImageStreamingInput.RawImage(byteArrayOf(10, 9, 8, 7)), ImageStreamingInput.RawImage(recalibration.calibration!!))
        fixture.close()
    }

    @Test
    fun streamingErrorsAreReported() {
        val fixture = Fixture().connect()
        // The device refuses a one-byte calibration, and its error code appears in the message.
        val wrongCalibration = ImageListener().also { fixture.connection.startImageStreaming(fixture.cloud, it, byteArrayOf(1)) }.await()
        fixture.close()

        val unauthorized = Fixture().connect()
        unauthorized.record.pendingConfig = null
        val noCommand = ImageListener().also { unauthorized.connection.startImageStreaming(unauthorized.cloud, it) }.await()

        assertEquals("Device reported image streaming error 1", wrongCalibration.error)
        assertEquals("No authorization command available for this beacon", noCommand.error)
        unauthorized.close()
    }
}
