/*
 * Builds one analytics event as an ordered map. The constructor seeds category, event id and a
 * millisecond timestamp, and each setter puts one more named field, replacing any earlier value
 * under that key. getFields returns the live map, which PointReporter also writes to directly and
 * then queues as it is.
 */
package com.renberix.sdk.point;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event ("point"): its fields by name, in the order they were set. PointReporter sets the
 * common ones, then hands it to the caller's filler, then queues the fields for the log upload.
 */
public class PointEntityWind {
    /**
     * Insertion order is kept, so category, event_id and timestamp always come first; putting an
     * existing key again keeps its first position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public PointEntityWind(String category, int eventId) {
        fields.put("category", category);
        fields.put("event_id", eventId);
        fields.put("timestamp", System.currentTimeMillis());
    }

    public Map<String, Object> getFields() { return fields; }

    /**
     * Each setter stores its value as given, null included, under a fixed key.
     */
    public void setSub_category(String v) { fields.put("sub_category", v); }
    public void setLoad_id(String v) { fields.put("load_id", v); }
    public void setScene_id(String v) { fields.put("scene_id", v); }
    public void setScene_desc(String v) { fields.put("scene_desc", v); }
    public void setEcpm(String v) { fields.put("ecpm", v); }
    public void setLoad_model(String v) { fields.put("load_model", v); }
    public void setConcurrent_count(String v) { fields.put("concurrent_count", v); }
    public void setIs_out_sdk(String v) { fields.put("is_out_sdk", v); }
    public void setAuto_load(String v) { fields.put("auto_load", v); }
    public void setLoad_type(String v) { fields.put("load_type", v); }
    public void setOffer_id(String v) { fields.put("offer_id", v); }
    public void setHb_response(String v) { fields.put("hb_response", v); }
    public void setHb_id(String v) { fields.put("hb_id", v); }
    public void setAb_test(String v) { fields.put("ab_test", v); }
    public void setGroup_id(String v) { fields.put("group_id", v); }
    public void setIs_success(String v) { fields.put("is_success", v); }
    public void setOptions(Map<String, String> v) { fields.put("options", v); }
}
