/*
 * Gson adapter that streams an ImageResponse as a JSON object with uniqueId and image keys,
 * passing each value to the adapter that Gson holds for its type. Writing always emits both keys
 * in that order, while reading accepts them in any order and skips keys it does not know.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse

class ImageResponseTypeAdapter(private val gson: Gson) : TypeAdapter<ImageResponse>() {

    /**
     * Lazy, so the delegate is looked up on first use rather than while the factory builds this
     * adapter; NONE drops locking, so concurrent first use may run the lookup twice.
     */
    private val stringAdapter by lazy(LazyThreadSafetyMode.NONE) { gson.getAdapter(String::class.java) }
    private val imageAdapter by lazy(LazyThreadSafetyMode.NONE) { gson.getAdapter(Image::class.java) }

    override fun write(writer: JsonWriter, obj: ImageResponse?) {
        if (obj == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()

        writer.name("uniqueId")
        stringAdapter.write(writer, obj.uniqueId)
        writer.name("image")
        imageAdapter.write(writer, obj.image)

        writer.endObject()
    }

    override fun read(reader: JsonReader): ImageResponse? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        var _uniqueId: String? = null
        var _image: Image? = null
        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            when (reader.nextName()) {
                "uniqueId" -> _uniqueId = stringAdapter.read(reader)
                "image" -> _image = imageAdapter.read(reader)
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // The !! throws NullPointerException when either key was absent or null, for example for
        // {"image":{...}} with no uniqueId.
        return ImageResponse(
            uniqueId = _uniqueId!!,
            image = _image!!
        )
    }
}
