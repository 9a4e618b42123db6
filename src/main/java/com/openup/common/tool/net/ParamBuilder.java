/*
 * append can be chained over several maps; pairs from later maps follow earlier ones, and within
 * one map they follow its iteration order.
 */
package com.openup.common.tool.net;

import com.openup.common.core.constant.Constants;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a URL-encoded "k=v&k=v" string from maps, in the order they are appended.
 */
public class ParamBuilder {
    private final StringBuilder text = new StringBuilder();

    public ParamBuilder append(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, so {a=1, b=2} gives
                // "a=1&b=2" when iterated in that order.
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return this;
    }

    private static String encode(String value) {
        try {
            // A null key or value becomes an empty string, which gives for example "k=".
            return URLEncoder.encode(value == null ? "" : value, Constants.ENCODING);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
