/*
 * Parses one JSON object into a PublicBeacon by delegating straight to PublicBeacon.from, with no
 * checks of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.PublicBeacon;

import org.json.JSONObject;

class PublicBeaconFromJsonFunction implements Function<JSONObject, PublicBeacon> {

    private final ManagerPublicApiAccessorImpl accessor;

    PublicBeaconFromJsonFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public PublicBeacon apply(JSONObject source) {
        return PublicBeacon.from(source);
    }
}
