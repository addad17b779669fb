/*
 * Gson factory that returns the hand-written adapters for Polygon, ImageResponse and Image,
 * including their subclasses through isAssignableFrom, and null for every other type so Gson falls
 * back to its own adapters. Each adapter receives this Gson so nested types resolve through it.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse
import com.kontakt.sdk.android.common.model.Polygon

class PortalBeamPojosFactoryProvider : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {

        val adapter: TypeAdapter<*>? = when {
            Polygon::class.java.isAssignableFrom(type.rawType) -> PolygonTypeAdapter(gson)
            ImageResponse::class.java.isAssignableFrom(type.rawType) -> ImageResponseTypeAdapter(gson)
            Image::class.java.isAssignableFrom(type.rawType) -> ImageTypeAdapter(gson)
            else -> null
        }

        return adapter as TypeAdapter<T>?
    }
}
