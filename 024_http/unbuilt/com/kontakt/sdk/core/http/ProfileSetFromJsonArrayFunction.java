/*
 * Converts each object of a JSON array into a Profile and keeps the results in insertion order.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Profile;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

class ProfileSetFromJsonArrayFunction implements Function<JSONArray, Set<Profile>> {

    private final ConfigurationApiAccessorImpl accessor;

    ProfileSetFromJsonArrayFunction(ConfigurationApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Set<Profile> apply(JSONArray source) {

        // LinkedHashSet keeps the order of the array and drops a later Profile that equals an
        // earlier one, so [p1, p2, p1] yields [p1, p2].
        Set<Profile> profileSet = new LinkedHashSet<>();

        int size = source.length();
        for (int i = 0; i < size; i++) {

            Profile profile = Profile.from(source.getJSONObject(i));
            profileSet.add(profile);
        }

        return profileSet;
    }
}
