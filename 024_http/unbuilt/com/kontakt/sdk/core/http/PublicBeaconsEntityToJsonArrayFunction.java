/*
 * Turns an HTTP response entity into a JSON array by reading its whole content with
 * EntityUtils.toString and then parsing the text. A body that is not an array causes the JSONArray
 * constructor to throw.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.ThrowableFunction;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class PublicBeaconsEntityToJsonArrayFunction implements ThrowableFunction<HttpEntity, JSONArray, Exception> {

    private final ManagerPublicApiAccessorImpl accessor;

    PublicBeaconsEntityToJsonArrayFunction(ManagerPublicApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public JSONArray apply(HttpEntity source) throws Exception {
        return new JSONArray(EntityUtils.toString(source));
    }
}
