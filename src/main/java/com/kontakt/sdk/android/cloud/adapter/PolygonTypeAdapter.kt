/*
 * Gson adapter that converts a Polygon to and from a JSON object holding an id and a polygon array
 * of points. The UUID and List<PolygonPoint> values go to adapters fetched lazily from the same
 * Gson instance, and reading builds the Polygon only after the whole object has been consumed, so
 * keys may come in any order.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Polygon
import com.kontakt.sdk.android.common.model.PolygonPoint
import java.util.UUID

class PolygonTypeAdapter(private val gson: Gson) : TypeAdapter<Polygon?>() {

    private val uuidAdapter by lazy(LazyThreadSafetyMode.NONE) { gson.getAdapter(UUID::class.java) }
    /**
     * The point list type is built at runtime and cast unchecked; the cast holds because the token
     * names List<PolygonPoint>.
     */
    private val listPolygonPointAdapter by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(
            TypeToken.getParameterized(List::class.java, PolygonPoint::class.java)
        ) as TypeAdapter<List<PolygonPoint>>
    }


    override fun write(writer: JsonWriter, obj: Polygon?) {
        if (obj == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()

        writer.name("id")
        uuidAdapter.write(writer, obj.id)
        writer.name("polygon")
        listPolygonPointAdapter.write(writer, obj.polygon)

        writer.endObject()
    }

    override fun read(reader: JsonReader): Polygon? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        var _id: UUID? = null
        var _polygon: List<PolygonPoint>? = null
        reader.beginObject()


        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            when (reader.nextName()) {
                "id" -> _id = uuidAdapter.read(reader)
                "polygon" -> _polygon = listPolygonPointAdapter.read(reader)
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Both keys are required: a body such as {"id":"..."} with no polygon makes !! throw
        // NullPointerException.
        return Polygon(
            id = _id!!,
            polygon = _polygon!!
        )
    }
}
