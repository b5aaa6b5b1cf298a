package com.torlavio.sdk;

import static com.torlavio.sdk.MARCocosExample.launch;
import static com.torlavio.sdk.MARCocosExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.servers.GameServer;
import com.torlavio.servers.LoopbackServer;
import com.torlavio.servers.TrackingServer;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MARCocosActivityTest {

    private TrackingServer tracking;
    private GameServer game;

    @Before
    public void servers() throws Exception {
        tracking = TrackingServer.start();
        game = GameServer.start();
    }

    @After
    public void stop() {
        tracking.stop();
        game.stop();
    }

    private static LoopbackServer.Request got(LoopbackServer server, String path) {
        for (LoopbackServer.Request r : server.requests()) if (r.path.equals(path)) return r;
        return null;
    }

    /** The argument of the first call to fn evaluated since index from, null if none. */
    private static String js(int from, String fn) {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        for (String s : all.subList(from, all.size())) if (s.startsWith(fn + "(")) return s.substring(fn.length() + 1, s.length() - 1);
        return null;
    }

    @Test
    public void startEndsWithInitResultWhichRunsThePendingCall() throws Exception {
        CocosNative.initFinish = false;
        boolean[] ran = {false};
        InitHelper.setInitListener(() -> ran[0] = true);
        launch(tracking, game);
        assertTrue(ran[0]);
        assertTrue(CocosNative.initFinish);
    }

    @Test
    public void activationSendsASignTheTrackerDecryptsWithTheKeyAtItsHead() throws Exception {
        launch(tracking, game);
        settle(() -> got(tracking, "/track/mobile/activateMulti") != null);
        LoopbackServer.Request a = got(tracking, "/track/mobile/activateMulti");
        SDKParams params = MARSDK.getInstance().getSDKParams();
        JSONObject sign = new JSONObject(TrackingServer.decryptSign(a.form.get("sign")));
        assertEquals(params.getString("MAR_AscribeTrack_APPKEY"), sign.getString("appKey"));
        assertEquals(params.getString("MAR_AscribeTrack_CHANNELID"), sign.getString("channelIds"));
        assertEquals(200, a.answer.getInt("status"));
    }

    @Test
    public void loginAnswersTheGameAndReportsTheUserToTheOwnServer() throws Exception {
        launch(tracking, game);
        settle(() -> got(tracking, "/track/mobile/activateMulti") != null);
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        CocosNative.login("");
        String report = "/mobile/userascribetrack/reportUserAscribeTrack";
        settle(() -> js(from, "window.loginResult") != null && got(game, report) != null);
        String user = MARSDK.getInstance().getSeverUserID(), token = MARSDK.getInstance().getServerToken();
        assertEquals("{\"loginSuc\":true,\"userId\":\"" + user + "\",\"token\":\"" + token + "\"}", js(from, "window.loginResult"));
        LoopbackServer.Request r = got(game, report);
        assertEquals(user, r.form.get("userId"));
        assertEquals(token, r.token);
        assertEquals(got(tracking, "/track/mobile/activateMulti").answer.getJSONObject("data").getString("trackDeviceId"), r.form.get("trackDeviceId"));
        assertEquals(200, r.answer.getInt("status"));
    }

    @Test
    public void payTheChannelLeavesUnpaidAnswersPaySucFalse() throws Exception {
        launch(tracking, game);
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        CocosNative.pay("{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"a pack\",\"price\":600}");
        settle(() -> js(from, "window.payResult") != null);
        JSONObject result = new JSONObject(js(from, "window.payResult"));
        assertFalse(result.getBoolean("paySuc"));
        assertEquals("gem60", result.getString("productId"));
        assertFalse(result.getString("orderId").isEmpty());
    }
}
