/*
 * Reads a JSON array of UUID strings into a HashSet of UUID values, so repeated UUIDs collapse
 * into one entry and order is lost.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

class UuidSetFunction implements Function<JSONArray, Set<UUID>> {

    private final ManagerPublicApiAccessorImpl accessor;

    UuidSetFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public Set<UUID> apply(JSONArray source) {

        Set<UUID> proximitiesSet = new HashSet<>();

        int size = source.length();
        for (int i = 0; i < size; i++) {

            String proximity = source.getString(i);
            // UUID.fromString throws IllegalArgumentException for a malformed string, which aborts
            // the whole conversion; an empty array yields an empty set.
            proximitiesSet.add(UUID.fromString(proximity));
        }

        return proximitiesSet;
    }
}
