/*
 * Converts one changelog JSON object into an ActionChangelog by handing it straight to
 * ActionChangelog.from. The parser adds no checks or state of its own.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.data.changelog.ActionChangelog;
import com.kontakt.sdk.core.interfaces.Function;

import org.json.JSONObject;

class ActionChangelogParser implements Function<JSONObject, ActionChangelog> {

    private final ChangelogsApiAccessorImpl accessor;

    ActionChangelogParser(ChangelogsApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public ActionChangelog apply(JSONObject source) {
        return ActionChangelog.from(source);
    }
}
