package com.openup.common.track.event;

import com.openup.common.core.util.Params;
import com.openup.common.tool.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's one event reporter. An event is its name, its params, the global properties and, when
 * asked for, the common params. The SDK names no stats endpoint, so a reported event is written
 * to the SDK's log as "report <json>".
 */
public class EventReporter {
    public static final Map<String, String> globalProperties = new ConcurrentHashMap<>();
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static void putGlobalProperty(String key, String value) {
        if (key != null && value != null) {
            globalProperties.put(key, value);
        }
    }

    public Event newEvent(String name) {
        return new Event(name);
    }

    public static final class Event {
        private final String name;
        private final Map<String, String> params = new HashMap<>();
        private boolean common;

        Event(String name) {
            this.name = name;
        }

        public Event withParams(Map<String, String> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        public Event withCommonParams() {
            common = true;
            return this;
        }

        public void report() {
            Map<String, String> all = new HashMap<>(globalProperties);
            if (common) {
                all.putAll(Params.values);
                all.putAll(Params.extras);
            }
            all.putAll(params);
            JSONObject json = new JSONObject();
            try {
                json.put("event", name);
                json.put("params", new JSONObject(all));
            } catch (Exception ignore) {
            }
            Logger.info("report " + json);
        }
    }
}
