/*
 * Converts each object of a JSON array into a Config and collects the results in a HashSet.
 * Because of the HashSet, array order is lost and Configs that are equal to each other collapse
 * into one entry.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Config;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

class ConfigSetFromJsonArrayFunction implements Function<JSONArray, Set<Config>> {

    private final ConfigurationApiAccessorImpl accessor;

    ConfigSetFromJsonArrayFunction(ConfigurationApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Set<Config> apply(JSONArray source) {

        // An empty array yields an empty set. An element that is not a JSON object makes
        // getJSONObject throw, and then no partial set is returned.
        Set<Config> configSet = new HashSet<>();

        int size = source.length();
        for (int i = 0; i < size; i++) {

            Config config = Config.from(source.getJSONObject(i));
            configSet.add(config);
        }

        return configSet;
    }
}
