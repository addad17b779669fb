/*
 * Converts one changelog JSON object into a BeaconChangelog by handing it straight to
 * BeaconChangelog.from. The parser keeps no state and does no validation of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.data.changelog.BeaconChangelog;
import com.kontakt.sdk.core.interfaces.Function;

import org.json.JSONObject;

class BeaconChangelogParser implements Function<JSONObject, BeaconChangelog> {

    private final ChangelogsApiAccessorImpl accessor;

    BeaconChangelogParser(ChangelogsApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public BeaconChangelog apply(JSONObject source) {
        return BeaconChangelog.from(source);
    }
}
