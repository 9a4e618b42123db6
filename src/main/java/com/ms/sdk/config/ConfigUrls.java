package com.ms.sdk.config;

public class ConfigUrls {
    /**
     * Base endpoint, the system property ms.config.url when set; OnlineConfigLoader appends the package and parameter query to it.
     */
    public static String getInitUrl() {
        return System.getProperty("ms.config.url", "https://config.adplatform.example/init");
    }
}
