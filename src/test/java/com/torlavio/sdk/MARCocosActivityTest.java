/*
 * Runs the game-side SDK end to end in one Robolectric activity. Each test starts a tracking
 * server, a game server and the mediation backend locally, launches MARCocosActivity through
 * MARCocosExample.launch, and drives it the way the game script would, through CocosNative.
 * Answers to the game are read from the strings Cocos2dxJavascriptJavaBridge recorded, and what
 * reached the servers from their logged requests. settle polls until the condition given holds.
 * Static state in CocosNative, ChannelBilling and the channel classes is reset or read from a
 * saved index, so each test sees only its own effects.
 */
package com.torlavio.sdk;

import static com.torlavio.sdk.MARCocosExample.launch;
import static com.torlavio.sdk.MARCocosExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gamechannel.sdk.ChannelAccount;
import com.gamechannel.sdk.ChannelBilling;
import com.gamechannel.sdk.ChannelCommunity;
import com.renberix.backend.MediationBackend;
import com.renberix.sdk.banner.TBVivaBannerView;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.bidding.SdkSettings;
import com.torlavio.sdk.gg.MARGgPlatform;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.permission.MARProtocolActivity;
import com.torlavio.servers.GameServer;
import com.torlavio.servers.LoopbackServer;
import com.torlavio.servers.TrackingServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Unlike AdTestBase, nothing starts the mediation SDK in setup; launch does that through the
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MARCocosActivityTest {

    private TrackingServer tracking;
    private GameServer game;
    private MediationBackend backend;

    @Before
    public void servers() throws Exception {
        tracking = TrackingServer.start();
        game = GameServer.start();
        backend = new MediationBackend().start();
        // The launch then builds new settings from the backend this test started.
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null); // a new process
    }

    @After
    public void stop() {
        tracking.stop();
        game.stop();
        backend.stop();
    }

    /**
     * Returns the first request the server logged on that path, or null if none has come yet,
     * which is what the settle conditions poll on.
     */
    private static LoopbackServer.Request got(LoopbackServer server, String path) {
        for (LoopbackServer.Request r : server.requests()) if (r.path.equals(path)) return r;
        return null;
    }

    /** The argument of the first call to fn evaluated since index from, null if none. */
    private static String js(int from, String fn) {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        // Each recorded string has the form fn(arg), so the argument runs from just past "fn(" to
        // the last character; for window.payResult({"paySuc":false}) it returns {"paySuc":false}.
        for (String s : all.subList(from, all.size())) if (s.startsWith(fn + "(")) return s.substring(fn.length() + 1, s.length() - 1);
        return null;
    }

    @Test
    public void startEndsWithInitResultWhichRunsThePendingCall() throws Exception {
        // initFinish is a static flag, reset so this test sees launch set it.
        CocosNative.initFinish = false;
        boolean[] ran = {false};
        // The listener stands for a call the game made before init finished; launch must run it.
        InitHelper.setInitListener(() -> ran[0] = true);
        launch(tracking, game, backend);
        assertTrue(ran[0]);
        assertTrue(CocosNative.initFinish);
    }

    @Test
    public void activationSendsASignTheTrackerDecryptsWithTheKeyAtItsHead() throws Exception {
        launch(tracking, game, backend);
        // Activation goes out after launch returns, so the test polls for its request.
        settle(() -> got(tracking, "/track/mobile/activateMulti") != null);
        LoopbackServer.Request a = got(tracking, "/track/mobile/activateMulti");
        SDKParams params = MARSDK.getInstance().getSDKParams();
        // decryptSign recovers the JSON the SDK signed; its appKey and channelIds must equal the
        // SDK params.
        JSONObject sign = new JSONObject(TrackingServer.decryptSign(a.form.get("sign")));
        assertEquals(params.getString("MAR_AscribeTrack_APPKEY"), sign.getString("appKey"));
        assertEquals(params.getString("MAR_AscribeTrack_CHANNELID"), sign.getString("channelIds"));
        assertEquals(200, a.answer.getInt("status"));
    }

    @Test
    public void loginAnswersTheGameAndReportsTheUserToTheOwnServer() throws Exception {
        launch(tracking, game, backend);
        settle(() -> got(tracking, "/track/mobile/activateMulti") != null);
        // Only bridge strings after this index count, so anything evaluated during launch is not
        // taken for the login answer.
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        CocosNative.login("");
        String report = "/mobile/userascribetrack/reportUserAscribeTrack";
        // All three must be in: the game's answer, the report to the game server and the login
        // event.
        settle(() -> js(from, "window.loginResult") != null && got(game, report) != null
                && got(tracking, "/track/mobile/customevent/loginEvent") != null);
        String user = MARSDK.getInstance().getSeverUserID(), token = MARSDK.getInstance().getServerToken();
        assertEquals("{\"loginSuc\":true,\"userId\":\"" + user + "\",\"token\":\"" + token + "\"}", js(from, "window.loginResult"));
        LoopbackServer.Request r = got(game, report);
        assertEquals(user, r.form.get("userId"));
        // The game-server report carries the server token as its token.
        assertEquals(token, r.token);
        // The device id the tracker gave out at activation is passed on in the user report.
        assertEquals(got(tracking, "/track/mobile/activateMulti").answer.getJSONObject("data").getString("trackDeviceId"), r.form.get("trackDeviceId"));
        assertEquals(200, r.answer.getInt("status"));
        assertEquals(user, got(tracking, "/track/mobile/customevent/loginEvent").form.get("accountId"));
    }

    @Test
    public void payTheChannelLeavesUnpaidAnswersPaySucFalse() throws Exception {
        launch(tracking, game, backend);
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        CocosNative.pay("{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"a pack\",\"price\":600}");
        settle(() -> js(from, "window.payResult") != null);
        JSONObject result = new JSONObject(js(from, "window.payResult"));
        // With ChannelBilling not set to paid, the answer has paySuc false but still names the
        // product and a non-empty order id.
        assertFalse(result.getBoolean("paySuc"));
        assertEquals("gem60", result.getString("productId"));
        assertFalse(result.getString("orderId").isEmpty());
    }

    @Test
    public void aPaidPurchaseReachesThePayEvent() throws Exception {
        launch(tracking, game, backend);
        settle(() -> got(tracking, "/track/mobile/activateMulti") != null);
        // setPaid(true) makes the channel report the purchase as paid; finally turns it back off
        // for the other tests.
        ChannelBilling.setPaid(true);
        try {
            int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
            CocosNative.pay("{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"a pack\",\"price\":600}");
            settle(() -> js(from, "window.payResult") != null && got(tracking, "/track/mobile/customevent/payEvent") != null);
            JSONObject result = new JSONObject(js(from, "window.payResult"));
            assertTrue(result.getBoolean("paySuc"));
            LoopbackServer.Request pay = got(tracking, "/track/mobile/customevent/payEvent");
            // The pay event uses the same order id the game received, and the price 600 as the
            // amount.
            assertEquals(result.getString("orderId"), pay.form.get("paymentOrderId"));
            assertEquals("600", pay.form.get("paymentAmount"));
        } finally {
            ChannelBilling.setPaid(false);
        }
    }

    @Test
    public void showVideoPlaysRewardsAndAnswersVideoSucTrue() throws Exception {
        launch(tracking, game, backend);
        CocosNative.login("");
        // The wait needs both a server token and MARGgPlatform's video flag set before showVideo
        // is called.
        settle(() -> MARSDK.getInstance().getServerToken() != null && MARGgPlatform.getInstance().getVideoFlag());
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        assertTrue(CocosNative.showVideo("x"));
        String impression = "/mobile/ad/impression";
        // A /reward request on the mediation backend shows the reward went through.
        BooleanSupplier rewarded = () -> backend.requests().stream().anyMatch(r -> r.path.equals("/reward"));
        settle(() -> js(from, "window.videoResult") != null && got(game, impression) != null && rewarded.getAsBoolean());
        assertEquals("{\"videoSuc\":true}", js(from, "window.videoResult"));
        // The impression report to the game server carries type 3 and is answered with status 200.
        assertEquals("3", got(game, impression).form.get("type"));
        assertEquals(200, got(game, impression).answer.getInt("status"));
        assertTrue(rewarded.getAsBoolean());
    }

    @Test
    public void showSplashCoversTheGameUntilItsCountdownHidesIt() throws Exception {
        MARCocosActivity activity = launch(tracking, game, backend).get();
        // showSplash needs a loaded splash ad, so the test waits for SigMobAdCtrl's.
        settle(() -> SigMobAdCtrl.Inst().getSplashAd().isLoaded());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before showing is also the index at which the splash view is added.
        int before = content.getChildCount();
        CocosNative.showSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, content.getChildCount());
        // The title view's id is looked up by resource name at run time.
        int title = activity.getResources().getIdentifier("mar_splash_title", "id", activity.getPackageName());
        assertEquals("Ad vgsplash #1", ((TextView) content.getChildAt(before).findViewById(title)).getText().toString());
        assertEquals(1, FrequencyDao.getInstance().queryByDay("vgsplash").size()); // its exposure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the 5 s countdown
        // Once the countdown ends the splash view is removed, leaving the content as before.
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void showBannerPutsTheBannerViewOnScreenAndHideBannerTakesItOff() throws Exception {
        MARCocosActivity activity = launch(tracking, game, backend).get();
        settle(() -> SigMobAdCtrl.Inst().getBannerAd().isLoaded());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        CocosNative.showBanner(1);
        shadowOf(Looper.getMainLooper()).idle();
        // showBanner adds a container at index before, whose first child is the TBVivaBannerView.
        View banner = ((ViewGroup) content.getChildAt(before)).getChildAt(0);
        assertTrue(banner instanceof TBVivaBannerView && banner.isShown());
        CocosNative.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // After hideBanner the same view is no longer shown.
        assertFalse(banner.isShown());
    }

    @Test
    public void showNativeLucencyReportsOneShowForOneDisplay() throws Exception {
        launch(tracking, game, backend);
        settle(() -> SigMobAdCtrl.Inst().getLucencyAd().isLoaded());
        // params is an array of argument arrays; here a single one holding two strings.
        CocosNative.extensionSupport("{\"method\":\"showNativeLucency\",\"params\":[[\"0.5\",\"0.5\"]]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one show log after a second of looper time means the display was reported once.
        assertEquals(1, ShadowLog.getLogsForTag("MARSDK-AD").stream().filter(l -> l.msg.equals("mar_native_lucency_ad show success")).count());
    }

    @Test
    public void extensionSupportAnswersAFlagFromItsPlacementAndSendsAnActionToItsService() throws Exception {
        launch(tracking, game, backend);
        settle(() -> SigMobAdCtrl.Inst().getIntersAd().isLoaded());
        // getIntersFlag answers a JSON value once the interstitial is loaded; an unknown method
        // answers an empty string.
        assertEquals("{\"value\":true}", CocosNative.extensionSupport("{\"method\":\"getIntersFlag\",\"params\":[[]]}"));
        assertEquals("", CocosNative.extensionSupport("{\"method\":\"noSuchMethod\",\"params\":[[]]}"));
        // ChannelCommunity.opened keeps everything opened so far, so only entries past from belong
        // to this test.
        int from = ChannelCommunity.opened().size();
        // mutualPush with 1 opens mutual_push_game_center and with 0 opens
        // mutual_push_game_settle, in call order.
        CocosNative.extensionSupport("{\"method\":\"mutualPush\",\"params\":[[\"1\"]]}");
        CocosNative.extensionSupport("{\"method\":\"mutualPush\",\"params\":[[\"0\"]]}");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> opened = ChannelCommunity.opened();
        assertEquals(Arrays.asList("mutual_push_game_center", "mutual_push_game_settle"), opened.subList(from, opened.size()));
    }

    @Test
    public void openPrivacyShowsThePrivacyUrlOfTheSettings() throws Exception {
        MARCocosActivity activity = launch(tracking, game, backend).get();
        CocosNative.extensionSupport("{\"method\":\"openPrivacy\",\"params\":[[]]}");
        // openPrivacy starts an activity; the test takes its intent and builds MARProtocolActivity
        // from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        MARProtocolActivity page = Robolectric.buildActivity(MARProtocolActivity.class, started).setup().get();
        // The page's first content child is the WebView, whose last loaded URL must be
        // MAR_PRIVACY_URL from the SDK params.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MARSDK.getInstance().getSDKParams().getString("MAR_PRIVACY_URL"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void setPropDeliveredCompleteTellsTheChannelsBilling() throws Exception {
        launch(tracking, game, backend);
        // The order id reaches ChannelBilling only after the main looper runs, hence the idle
        // before the check.
        CocosNative.setPropDeliveredComplete("order-77");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChannelBilling.deliveredOrders().contains("order-77"));
    }

    @Test
    public void submitExtraDataHandsTheRoleWithItsLevelAndCreationTimeToTheChannel() throws Exception {
        launch(tracking, game, backend);
        // Level and creation time are passed as strings and must reach the channel unchanged.
        CocosNative.submitExtraData("{\"roleID\":\"r9\",\"roleLevel\":\"12\",\"roleCreateTime\":\"1700000000\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> roles = ChannelAccount.roles();
        // The last role handed to ChannelAccount is the one this call submitted.
        Map<String, String> role = roles.get(roles.size() - 1);
        assertEquals(Arrays.asList("r9", "12", "1700000000"), Arrays.asList(role.get("roleID"), role.get("roleLevel"), role.get("roleCreateTime")));
    }

    @Test
    public void aFailedVideoLoadDoesNotAnswerTheGame() throws Exception {
        // With the backend stopped before launch, the reward ad's load fails.
        backend.stop();
        int from = Cocos2dxJavascriptJavaBridge.evaluated().size();
        launch(tracking, game, backend);
        BooleanSupplier failed = () -> ShadowLog.getLogsForTag("MARSDK-AD").stream().anyMatch(l -> l.msg.startsWith("mar_reward_ad load failed"));
        settle(failed);
        assertTrue(failed.getAsBoolean());
        // A failed load must leave the game with no videoResult answer.
        assertNull(js(from, "window.videoResult"));
    }
}
