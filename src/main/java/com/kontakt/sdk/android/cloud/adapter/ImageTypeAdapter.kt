/*
 * Gson adapter that maps an Image to a JSON object whose keys differ from the property names:
 * captureTime becomes captured, pngBase64 becomes content, rawBase64 becomes raw and
 * calibrationBase64 becomes calibration. Each value passes through the Date, String or
 * List<Polygon> adapter taken from the same Gson instance, so list elements reach whatever adapter
 * that Gson picks for Polygon.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.Polygon
import java.util.Date

class ImageTypeAdapter(private val gson: Gson) : TypeAdapter<Image?>() {

    private val dateAdapter by lazy(LazyThreadSafetyMode.NONE) { gson.getAdapter(Date::class.java) }
    private val stringAdapter by lazy(LazyThreadSafetyMode.NONE) { gson.getAdapter(String::class.java) }
    /**
     * TypeToken.getParameterized builds the List<Polygon> type at runtime, and getAdapter returns
     * a wildcard adapter for it, so the unchecked cast restores the element type.
     */
    private val listPolygonAdapter by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(
            TypeToken.getParameterized(List::class.java, Polygon::class.java)
        ) as TypeAdapter<List<Polygon>>
    }

    override fun write(writer: JsonWriter, obj: Image?) {
        if (obj == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()

        writer.name("captured")
        dateAdapter.write(writer, obj.captureTime)
        writer.name("content")
        stringAdapter.write(writer, obj.pngBase64)
        writer.name("raw")
        stringAdapter.write(writer, obj.rawBase64)
        writer.name("calibration")
        stringAdapter.write(writer, obj.calibrationBase64)
        writer.name("recognitionBoxes")
        listPolygonAdapter.write(writer, obj.recognitionBoxes)

        writer.endObject()
    }

    override fun read(reader: JsonReader): Image? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        var _captured: Date? = null
        var _content: String? = null
        var _raw: String? = null
        var _calibration: String? = null
        var _recognitionBoxes: List<Polygon>? = null
        reader.beginObject()


        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            // Unknown keys are skipped so extra fields do not break parsing, and a repeated key
            // overwrites the earlier value.
            when (reader.nextName()) {
                "captured" -> _captured = dateAdapter.read(reader)
                "content" -> _content = stringAdapter.read(reader)
                "raw" -> _raw = stringAdapter.read(reader)
                "calibration" -> _calibration = stringAdapter.read(reader)
                "recognitionBoxes" -> _recognitionBoxes = listPolygonAdapter.read(reader)
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Only recognitionBoxes is required: the other four fields stay null when their keys are
        // missing, while a missing or null recognitionBoxes makes !! throw NullPointerException.
        return Image(
            captureTime = _captured,
            pngBase64 = _content,
            rawBase64 = _raw,
            calibrationBase64 = _calibration,
            recognitionBoxes = _recognitionBoxes!!
        )
    }
}
