/*
 * Builds, filters and batches analytics events. report and reportError create a PointEntityWind
 * with common request and strategy fields, let the optional filler add more, drop it if its event
 * id is blacklisted, and append its field map to a shared static queue. A main-looper Handler
 * using message 1 drains the queue in batches no larger than Config's max record count and posts
 * each batch as JSON. A full batch uploads at once; otherwise a single delayed upload is
 * scheduled.
 */
package com.renberix.sdk.report;

import android.os.Handler;
import android.os.Looper;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.Config;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.BuriedPointRequest;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.point.PointEntityWind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Analytics points: each gets the common fields of its request and strategy, then the filler's, then
 * waits in a queue that is POSTed as a JSON array to Config's log URL, at most Config's batch size at a
 * time, Config's interval after the first point queued. Points whose event id is on the config's
 * dclog_blacklist are dropped.
 */
public final class PointReporter {

    /**
     * Receives the PointEntityWind as an Object and must cast it; it runs before the blacklist
     * check, so whatever it sets is filtered and queued with the point.
     */
    public interface PointFiller {
        void fill(Object point);
    }

    /** An event's id (the number dclog_blacklist names) is its position here plus 1; others get 0. */
    private static final List<String> EVENTS = Arrays.asList("request", "request_result", "load", "ready", "error",
            "impression", "start", "vopen", "click", "close", "reward", "skip", "ad_show", "ad_hide", "bid_c2c",
            "respond_aggre_strategy");
    /**
     * enqueue may run on the caller's thread while upload runs on the main looper, so every access
     * locks this list.
     */
    private static final List<Map<String, Object>> queue = new ArrayList<>();
    /**
     * Message 1 is the only message used; each one drains at most one batch.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        upload();
        return true;
    });

    public static void report(String event, TBVivaAdRequest request, ADStrategy strategy, PointFiller filler) {
        enqueue(build(event, request, strategy), filler);
    }

    public static void reportError(String event, String where, TBVivaAdRequest request, ADStrategy strategy,
                                   int errCode, String thirdCode, String msg, PointFiller filler) {
        PointEntityWind p = build(event, request, strategy);
        // The failing step goes in sub_category, and the numeric code is stored as a string.
        p.setSub_category(where);
        p.getFields().put("error_code", String.valueOf(errCode));
        p.getFields().put("third_error_code", thirdCode);
        p.getFields().put("error_message", msg);
        enqueue(p, filler);
    }

    private static PointEntityWind build(String event, TBVivaAdRequest request, ADStrategy strategy) {
        // The id is the event's index plus one, e.g. "load" at index 2 gets 3; an unknown name
        // gives indexOf -1, so id 0.
        PointEntityWind p = new PointEntityWind(event, EVENTS.indexOf(event) + 1);
        Map<String, Object> f = p.getFields();
        // A null request or strategy leaves its fields out instead of failing.
        if (request != null) {
            f.put("placement_id", request.getPlacementId());
            f.put("user_id", request.getUserId());
            f.put("ad_type", String.valueOf(request.getAdType()));
            p.setLoad_id(request.getLoadId());
        }
        if (strategy != null) {
            f.put("channel_id", String.valueOf(strategy.getChannel_id()));
            f.put("adn_placement_id", strategy.getPlacement_id());
            f.put("adn_name", strategy.getName());
            f.put("hb", String.valueOf(strategy.getHb()));
        }
        return p;
    }

    private static void enqueue(PointEntityWind p, PointFiller filler) {
        if (filler != null) {
            filler.fill(p);
        }
        // SdkSettings first: building it applies a config, which is what fills Config.
        List<Integer> blacklist = SdkSettings.getInstance().getDclogBlacklist();
        // event_id is a boxed Integer, so contains matches by value; because the filler ran first,
        // a filler that overwrites event_id changes the outcome.
        if (blacklist != null && blacklist.contains(p.getFields().get("event_id"))) {
            return;
        }
        int size;
        synchronized (queue) {
            queue.add(p.getFields());
            size = queue.size();
        }
        // With a max of 50, the 50th queued point cancels any pending delayed upload and sends one
        // now. Otherwise a delay is scheduled only if none is pending, so with a 30-second
        // interval the upload comes 30,000 ms after the first point, not the latest.
        if (size >= Config.sharedInstance().getMaxSendLogRecords()) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        } else if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, Config.sharedInstance().getSendLogIntervalSecs() * 1000L);
        }
    }

    private static void upload() {
        List<Map<String, Object>> batch;
        synchronized (queue) {
            // Copying the subList view and then clearing it removes exactly the batch from the
            // queue's head: with 120 queued and a max of 50, 50 go and 70 stay.
            List<Map<String, Object>> head = queue.subList(0, Math.min(queue.size(), Config.sharedInstance().getMaxSendLogRecords()));
            batch = new ArrayList<>(head);
            head.clear();
            if (!queue.isEmpty()) {
                // The leftovers upload right away instead of waiting out another interval.
                handler.sendEmptyMessage(1);
            }
        }
        // Empty when a message fires after an earlier run already drained the queue.
        if (batch.isEmpty()) {
            return;
        }
        // The batch has already left the queue, so on failure its points are only logged, not
        // queued again.
        BuriedPointRequest.send(Config.sharedInstance().getLogReportUrl(), JSONSerializer.Serialize(batch),
                new BuriedPointRequest.BuriedPointListener() {
                    @Override
                    public void onSuccess() {
                        TBVivaLogUtil.d("log upload: " + batch.size() + " points");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        TBVivaLogUtil.e("log upload failed: " + error);
                    }
                });
    }
}
