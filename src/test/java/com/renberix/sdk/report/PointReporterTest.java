/*
 * Checks that PointReporter events reach the backend's /log endpoint in batches sent on the
 * configured interval, and that an event in a blacklisted category is dropped. The test applies a
 * changed config through the private applyConfig of SdkSettings and reports a load and a click. It
 * then advances the main looper by the send interval and searches every upload for points of its
 * own placement.
 */
package com.renberix.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.models.SdkConfig;
import com.renberix.sdk.point.PointEntityWind;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PointReporterTest extends AdTestBase {
    @Test
    public void pointReachesLogEndpointAndBlacklistedOneDoesNot() throws Exception {
        // the backend's config with event 9 ("click") blacklisted
        SdkConfig config = SdkSettings.getInstance().getActiveConfig();
        // Rebuilds the active config with only common_config's dclog_blacklist changed.
        config = config.newBuilder().common_config(config.common_config.newBuilder().dclog_blacklist(List.of(9)).build()).build();
        ReflectionHelpers.callInstanceMethod(SdkSettings.getInstance(), "applyConfig", ClassParameter.from(SdkConfig.class, config));

        TBVivaAdRequest request = new TBVivaAdRequest(1, "pid-log", "user-1", null);
        request.setLoadId("load-log");
        // The last argument edits the point; here it sets is_out_sdk to 1, which the upload must
        // carry.
        PointReporter.report("load", request, null, p -> ((PointEntityWind) p).setIs_out_sdk("1"));
        PointReporter.report("click", request, null, null);
        // Advancing the looper clock by the send interval is what lets the batch upload go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SdkSettings.getInstance().getSendLogInterval()));
        // points left queued by earlier tests may come first, in a batch of their own
        runUntil(() -> received("/log").stream().anyMatch(r -> r.body.contains("\"pid-log\"")));

        List<JSONObject> mine = new ArrayList<>();
        for (MediationBackend.Received upload : received("/log")) {
            // Each upload body is a JSON array of points, which may include other tests' points.
            JSONArray points = new JSONArray(upload.body);
            for (int i = 0; i < points.length(); i++) {
                if ("pid-log".equals(points.getJSONObject(i).optString("placement_id"))) mine.add(points.getJSONObject(i));
            }
        }
        assertEquals(1, mine.size()); // the load, not the click
        assertEquals("load", mine.get(0).getString("category"));
        assertEquals("load-log", mine.get(0).getString("load_id"));
        assertEquals("1", mine.get(0).getString("is_out_sdk"));
    }
}
