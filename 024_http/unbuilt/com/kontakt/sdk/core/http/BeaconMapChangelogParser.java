/*
 * Turns a changelog JSON object into a BeaconMapChangelog by delegating to
 * BeaconMapChangelog.from. The venue id set given at construction is supplied to every parse made
 * by this instance.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.data.changelog.BeaconMapChangelog;
import com.kontakt.sdk.core.interfaces.Function;

import java.util.Set;

import org.json.JSONObject;

class BeaconMapChangelogParser implements Function<JSONObject, BeaconMapChangelog> {

    private final ChangelogsApiAccessorImpl accessor;
    /**
     * A raw Set that is passed on unchanged; its element type is not checked here.
     */
    private final Set venueIds;

    BeaconMapChangelogParser(ChangelogsApiAccessorImpl accessor, Set venueIds) {
        this.accessor = accessor;
        this.venueIds = venueIds;
    }

    @Override
    public BeaconMapChangelog apply(JSONObject source) {
        return BeaconMapChangelog.from(source, venueIds);
    }
}
