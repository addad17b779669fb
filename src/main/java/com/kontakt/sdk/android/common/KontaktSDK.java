package com.kontakt.sdk.android.common;

import com.kontakt.sdk.android.common.util.SDKPreconditions;

/**
 * Entry point of the SDK: holds the API key, the cloud API's base URL and the API version that
 * every cloud request uses. Nothing works before {@link #initialize(String)}.
 */
public final class KontaktSDK {

    private static String apiKey;
    private static String apiUrl;
    private static int apiVersion = 10;

    private KontaktSDK() {
    }

    public static void initialize(String apiKey) {
        KontaktSDK.apiKey = SDKPreconditions.checkNotNullOrEmpty(apiKey, "API key is null or empty.");
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Sets the base URL of the cloud API, such as "https://api.example.com/"; there is no default.
     */
    public static void setApiUrl(String apiUrl) {
        KontaktSDK.apiUrl = apiUrl;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiVersion(int apiVersion) {
        KontaktSDK.apiVersion = apiVersion;
    }

    public static int getApiVersion() {
        return apiVersion;
    }
}
