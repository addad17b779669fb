package com.kontakt.sdk.android.common.model;

import java.nio.charset.StandardCharsets;

/**
 * A Wi-Fi network of a gateway.
 */
public class Network {

    private final String name;
    private final String login;
    private final String password;
    private final String apiKey;

    private Network(Builder builder) {
        this.name = builder.name;
        this.login = builder.login;
        this.password = builder.password;
        this.apiKey = builder.apiKey;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * A network record read from a gateway: its name in UTF-8, ending at the first zero byte.
     */
    public static Network fromBleValue(byte[] value) {
        int end = 0;
        while (end < value.length && value[end] != 0) {
            end++;
        }
        return new Builder().name(new String(value, 0, end, StandardCharsets.UTF_8)).build();
    }

    public static class Builder {

        private String name;
        private String login;
        private String password;
        private String apiKey;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Network build() {
            return new Network(this);
        }
    }
}
