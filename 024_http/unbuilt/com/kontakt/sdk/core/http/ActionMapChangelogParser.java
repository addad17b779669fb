/*
 * Turns a changelog JSON object into an ActionMapChangelog by delegating to
 * ActionMapChangelog.from. The proximity UUID set given at construction is passed along, so every
 * parse made by one instance uses the same set.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.data.changelog.ActionMapChangelog;
import com.kontakt.sdk.core.interfaces.Function;

import java.util.Set;

import org.json.JSONObject;

class ActionMapChangelogParser implements Function<JSONObject, ActionMapChangelog> {

    private final ChangelogsApiAccessorImpl accessor;
    /**
     * A raw Set whose elements are not checked here; it is only handed on to
     * ActionMapChangelog.from.
     */
    private final Set beaconProximityUUIDSet;

    ActionMapChangelogParser(ChangelogsApiAccessorImpl accessor, Set beaconProximityUUIDSet) {
        this.accessor = accessor;
        this.beaconProximityUUIDSet = beaconProximityUUIDSet;
    }

    @Override
    public ActionMapChangelog apply(JSONObject source) {
        return ActionMapChangelog.from(source, beaconProximityUUIDSet);
    }
}
