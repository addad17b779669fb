/*
 * Reads an HTTP response entity fully into a string via EntityUtils.toString and parses it as a
 * JSON array. A non-array body makes the JSONArray constructor throw, and apply declares Exception
 * for that case.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.ThrowableFunction;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class EntityToJsonArrayFunction implements ThrowableFunction<HttpEntity, JSONArray, Exception> {

    private final ConfigurationApiAccessorImpl accessor;

    EntityToJsonArrayFunction(ConfigurationApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public JSONArray apply(HttpEntity source) throws Exception {
        return new JSONArray(EntityUtils.toString(source));
    }
}
