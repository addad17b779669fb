/*
 * Parses a JSON action into either a content action or a browser action, chosen by the action's
 * actionType field.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.interfaces.model.IAction;
import com.kontakt.sdk.core.model.PublicBeacon;
import com.kontakt.sdk.core.model.PublicBrowserAction;
import com.kontakt.sdk.core.model.PublicContentAction;

import org.json.JSONObject;

class PublicActionFunction implements Function<JSONObject, IAction<PublicBeacon>> {

    private final ManagerPublicApiAccessorImpl accessor;

    PublicActionFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public IAction<PublicBeacon> apply(JSONObject source) {
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
        // ActionType constant. A missing actionType key throws from getString before that happens.
        IAction.ActionType actionType = IAction.ActionType.valueOf(source.getString("actionType"));

        if (actionType == IAction.ActionType.CONTENT) {
            return PublicContentAction.from(source);
        }

        // Every type other than CONTENT ends up here, not only a browser type.
        return PublicBrowserAction.from(source);
    }
}
