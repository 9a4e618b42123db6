package com.ms.sdk.config;

public class ConfigUrls {
    /**
     * Fixed base endpoint; OnlineConfigLoader appends the package and parameter query to it.
     */
    public static String getInitUrl() {
        return "https://config.adplatform.example/init";
    }
}
