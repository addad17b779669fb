/*
 * Parses one JSON object into a Profile by delegating to Profile.from; this class adds no
 * validation of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Profile;

import org.json.JSONObject;

class ProfileFromJsonFunction implements Function<JSONObject, Profile> {

    private final ConfigurationApiAccessorImpl accessor;

    ProfileFromJsonFunction(ConfigurationApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Profile apply(JSONObject source) {
        return Profile.from(source);
    }
}
