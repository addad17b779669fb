/*
 * Parses one JSON object into a PublicVenue by delegating straight to PublicVenue.from, with no
 * checks of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.PublicVenue;

import org.json.JSONObject;

class PublicVenueFromJsonFunction implements Function<JSONObject, PublicVenue> {

    private final ManagerPublicApiAccessorImpl accessor;

    PublicVenueFromJsonFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public PublicVenue apply(JSONObject source) {
        return PublicVenue.from(source);
    }
}
