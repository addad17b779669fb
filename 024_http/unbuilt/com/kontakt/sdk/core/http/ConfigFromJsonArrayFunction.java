/*
 * Builds a single Config from a JSON array that must hold exactly one object, and rejects any
 * other length.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Config;
import com.kontakt.sdk.core.util.Preconditions;

import org.json.JSONArray;

class ConfigFromJsonArrayFunction implements Function<JSONArray, Config> {

    private final ConfigurationApiAccessorImpl accessor;

    ConfigFromJsonArrayFunction(ConfigurationApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Config apply(JSONArray source) {
        // An empty array, or one with two or more elements, fails here before index 0 is read; for
        // example, length 2 is rejected rather than silently dropping the second entry.
        Preconditions.checkState(source.length() == 1, "Config should be created as single value.");

        return Config.from(source.getJSONObject(0));
    }
}
