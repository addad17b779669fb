package com.kontakt.sdk.android.cloud.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException;
import com.kontakt.sdk.android.cloud.response.CloudError;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Turns an unsuccessful response into a CloudError, taking the message from the JSON error body
 * ({"message": "..."}) or, failing that, the body text or the HTTP status message.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static CloudError parseError(Response<?> response) {
        String message = response.message();
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                String text = body.string();
                message = text.isEmpty() ? message : text;
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject() && ((JsonObject) json).has("message")) {
                    message = ((JsonObject) json).get("message").getAsString();
                }
            } catch (IOException | RuntimeException e) {
                // keep the message found so far
            }
        }
        return new CloudError(response.code(), message);
    }

    public static KontaktCloudException prepareKontaktCloudException(Response<?> response) {
        return new KontaktCloudException(parseError(response));
    }
}
