/*
 * A string-to-string settings map that keeps insertion order. load reads a properties stream and
 * trims each value. The typed getters parse on every read. getConfings returns the live map, so
 * changes made through it show in every getter.
 */
package com.torlavio.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * String settings. The game's own come from its settings file (res/raw/mar_sdk_params, key=value
 * lines); the same bag carries event parameters.
 */
public class SDKParams {

    private final Map<String, String> configs = new LinkedHashMap<>();

    public static SDKParams load(InputStream in) throws IOException {
        Properties p = new Properties();
        // Reading through a UTF-8 reader replaces the ISO-8859-1 that Properties assumes for a raw
        // stream.
        p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        SDKParams params = new SDKParams();
        for (String key : p.stringPropertyNames()) {
            params.put(key, p.getProperty(key).trim());
        }
        return params;
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /** null when absent. */
    public String getString(String key) {
        return configs.get(key);
    }

    public boolean getBoolean(String key) {
        // True only for "true" in any letter case; absent or any other text gives false.
        return Boolean.parseBoolean(configs.get(key));
    }

    /** def when absent or not a number. */
    public int getInt(String key, int def) {
        try {
            // parseInt(null) also throws NumberFormatException, which is how an absent key reaches
            // def.
            return Integer.parseInt(configs.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Map<String, String> getConfings() {
        return configs;
    }

    @Override
    public String toString() {
        return configs.toString();
    }
}
