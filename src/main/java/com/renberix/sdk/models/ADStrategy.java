/*
 * Holds one waterfall source: its server fields, which fromJson parses once, and mutable load and
 * show state that mediation code sets later (loaded flag, ready time, load id, play index,
 * priorities and the app's show options). isExpired reads the ready time against the server's
 * expired_time, so setReady has to be called when the ad becomes ready and resetReady when that
 * readiness ends. The price setter keeps price non-null.
 */
package com.renberix.sdk.models;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One ad source of a placement's waterfall, as the strategy answer gives it, plus its load state.
 */
public class ADStrategy {
    private String name;
    private String strategyId;
    private int channel_id;
    private String placement_id;
    private int adType;
    private String appId;
    private int hb;
    private int bid_type;
    private HbResponse hbResponse;
    private String ecpm;
    /**
     * Starts as "" so getPrice is non-null even on a source built without fromJson.
     */
    private String price = "";
    private String currency;
    private int channel_timeout;
    private long expired_time;
    private int frequency_day;
    private int frequency_hour;
    private int frequency_secs;
    private String callback_url;
    private boolean is_custom;
    private String ad_class;
    private String ad_init_class;
    /**
     * Filled once by fromJson; getOptions returns this live map, so a caller's put changes the
     * strategy itself.
     */
    private final Map<String, Object> options = new HashMap<>();
    private HashMap<String, String> option;
    private String SG_load_id;
    private int playIndex;
    private int loadPriority;
    private int playPriority;
    private boolean loaded;
    /**
     * Compared with System.currentTimeMillis() in isExpired, so setReady must get a millisecond
     * clock value; 0 means not ready.
     */
    private long readyTime;

    public String getName() { return name; }
    public String getADStrategyID() { return strategyId; }
    public int getChannel_id() { return channel_id; }
    public String getPlacement_id() { return placement_id; }
    public int getAdType() { return adType; }
    public String getAppId() { return appId; }
    public int getHb() { return hb; }
    public int getBid_type() { return bid_type; }
    public HbResponse getHbResponse() { return hbResponse; }
    public String getEcpm() { return ecpm; }
    public void setEcpm(String ecpm) { this.ecpm = ecpm; }
    public String getPrice() { return price; }
    /**
     * Maps null to "", so the field is never null.
     */
    public void setPrice(String price) { this.price = price == null ? "" : price; }
    public String getCurrency() { return currency; }
    /** Seconds; 0 means the default. */
    public int getChannel_timeout() { return channel_timeout; }
    /** Milliseconds a loaded ad stays usable; 0 means no limit. */
    public long getExpired_time() { return expired_time; }
    public int getFrequency_day() { return frequency_day; }
    public int getFrequency_hour() { return frequency_hour; }
    public int getFrequency_secs() { return frequency_secs; }
    public String getCallback_url() { return callback_url; }
    public boolean getIs_custom() { return is_custom; }
    public String getAd_class() { return ad_class; }
    public String getAd_init_class() { return ad_init_class; }
    /** Server-side extras of this source (mutable). */
    public Map<String, Object> getOptions() { return options; }
    /** The show options (scene) the app passed to show(). */
    public HashMap<String, String> getOption() { return option; }
    public void setOption(HashMap<String, String> option) { this.option = option; }
    public String getSG_load_id() { return SG_load_id; }
    public void setSG_load_id(String loadId) { SG_load_id = loadId; }
    public int getPlayIndex() { return playIndex; }
    public void setPlayIndex(int playIndex) { this.playIndex = playIndex; }
    public void setLoadPriority(int loadPriority) { this.loadPriority = loadPriority; }
    public void setPlayPriority(int playPriority) { this.playPriority = playPriority; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public void setReady(long readyTime) { this.readyTime = readyTime; }
    public void resetReady() { readyTime = 0; }

    /** Ready, with an expiry, and older than it. */
    public boolean isExpired() {
        // Either value at 0 turns expiry off. Example: readyTime 1,000,000 and expired_time 30,000
        // give expired at now 1,030,001, but not at exactly 1,030,000, since the test is strictly
        // greater.
        return readyTime > 0 && expired_time > 0 && System.currentTimeMillis() - readyTime > expired_time;
    }

    /** A source as the strategy answer gives it (StrategyRequest), keyed by the field names above. */
    public static ADStrategy fromJson(JSONObject o) {
        // Every read uses an opt* getter, so a missing or wrongly typed key gives "", 0 or false
        // instead of throwing. Note the JSON keys "id" and "ad_type" map to strategyId and adType.
        ADStrategy s = new ADStrategy();
        s.name = o.optString("name");
        s.strategyId = o.optString("id");
        s.channel_id = o.optInt("channel_id");
        s.placement_id = o.optString("placement_id");
        s.adType = o.optInt("ad_type");
        s.appId = o.optString("app_id");
        s.hb = o.optInt("hb");
        s.bid_type = o.optInt("bid_type");
        s.ecpm = o.optString("ecpm");
        s.setPrice(o.optString("price"));
        s.currency = o.optString("currency");
        s.channel_timeout = o.optInt("channel_timeout");
        s.expired_time = o.optLong("expired_time");
        s.frequency_day = o.optInt("frequency_day");
        s.frequency_hour = o.optInt("frequency_hour");
        s.frequency_secs = o.optInt("frequency_secs");
        s.callback_url = o.optString("callback_url");
        s.is_custom = o.optBoolean("is_custom");
        s.ad_class = o.optString("ad_class");
        s.ad_init_class = o.optString("ad_init_class");
        JSONObject opts = o.optJSONObject("options");
        // A missing or non-object "options" makes the iterator null and skips the loop. Values are
        // copied as the JSON holds them, so nested objects stay JSONObject instances.
        for (Iterator<String> k = opts == null ? null : opts.keys(); k != null && k.hasNext(); ) {
            String key = k.next();
            s.options.put(key, opts.opt(key));
        }
        JSONObject hb = o.optJSONObject("hb_response");
        // hbResponse stays null unless "hb_response" is an object, so getHbResponse callers must
        // handle null.
        if (hb != null) {
            s.hbResponse = new HbResponse(hb.optString("hb_id"), hb.optString("lose_url"), hb.optString("payload"));
        }
        return s;
    }
}
