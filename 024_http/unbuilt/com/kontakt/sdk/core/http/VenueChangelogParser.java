/*
 * Converts one changelog JSON object into a VenueChangelog by handing it straight to
 * VenueChangelog.from. The parser keeps no state and adds no checks of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.data.changelog.VenueChangelog;
import com.kontakt.sdk.core.interfaces.Function;

import org.json.JSONObject;

class VenueChangelogParser implements Function<JSONObject, VenueChangelog> {

    private final ChangelogsApiAccessorImpl accessor;

    VenueChangelogParser(ChangelogsApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public VenueChangelog apply(JSONObject source) {
        return VenueChangelog.from(source);
    }
}
