/*
 * Converts each object of a JSON array into a PublicVenue and gathers the results in a HashSet.
 * Array order is therefore not kept, and venues that are equal to each other appear once.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.PublicVenue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

class PublicVenueSetFromJsonArrayFunction implements Function<JSONArray, Set<PublicVenue>> {

    private final ManagerPublicApiAccessorImpl accessor;

    PublicVenueSetFromJsonArrayFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Set<PublicVenue> apply(JSONArray source) {

        // An empty array yields an empty set. If any element is not a JSON object, getJSONObject
        // throws and nothing is returned.
        Set<PublicVenue> managerPublicVenues = new HashSet<>();

        int size = source.length();
        for (int i = 0; i < size; i++) {

            PublicVenue publicVenue = PublicVenue.from(source.getJSONObject(i));
            managerPublicVenues.add(publicVenue);
        }

        return managerPublicVenues;
    }
}
