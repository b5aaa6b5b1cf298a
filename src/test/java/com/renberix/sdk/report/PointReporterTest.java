package com.renberix.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.models.Common;
import com.renberix.sdk.models.CommonEndpointsConfig;
import com.renberix.sdk.models.SdkConfig;
import com.renberix.sdk.point.PointEntityWind;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointReporterTest {

    @Test
    public void pointReachesLogEndpointAndBlacklistedOneDoesNot() throws Exception {
        MediationBackend backend = new MediationBackend().start();
        ClientMetadata.getInstance(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null);
        // a config as the backend would send it: logs to this backend, event 9 ("click") blacklisted
        SdkConfig config = new SdkConfig.Builder().common_config(new Common.Builder().dclog_blacklist(List.of(9))
                .endpoints(new CommonEndpointsConfig.Builder().log(backend.baseUrl() + "/log").build()).build()).build();
        ReflectionHelpers.callInstanceMethod(SdkSettings.getInstance(), "applyConfig", ClassParameter.from(SdkConfig.class, config));

        TBVivaAdRequest request = new TBVivaAdRequest(1, "pid-log", "user-1", null);
        request.setLoadId("load-log");
        PointReporter.report("load", request, null, p -> ((PointEntityWind) p).setIs_out_sdk("1"));
        PointReporter.report("click", request, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SdkSettings.getInstance().getSendLogInterval()));
        for (int i = 0; i < 200 && backend.requests().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        backend.stop();

        MediationBackend.Received upload = backend.requests().get(0);
        assertEquals("/log", upload.path);
        JSONArray points = new JSONArray(upload.body);
        boolean loadSeen = false;
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            if ("pid-log".equals(p.optString("placement_id"))) {
                assertFalse("click".equals(p.getString("category")));
                loadSeen |= "load".equals(p.getString("category")) && "load-log".equals(p.getString("load_id"))
                        && "1".equals(p.getString("is_out_sdk"));
            }
        }
        assertTrue(loadSeen);
    }
}
