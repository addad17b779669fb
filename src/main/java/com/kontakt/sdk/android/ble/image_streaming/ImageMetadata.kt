/*
 * Pairs a list of recognition boxes with raw calibration bytes.
 */
package com.kontakt.sdk.android.ble.image_streaming

/**
 * Not a data class, so equals compares references, not contents.
 */
class ImageMetadata(val recognitionBoxes: List<RecognitionBox>,
                    val calibration: ByteArray)
