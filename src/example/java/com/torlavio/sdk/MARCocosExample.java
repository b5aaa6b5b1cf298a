package com.torlavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gamechannel.sdk.ChannelAccount;
import com.gamechannel.sdk.ChannelBilling;
import com.gamechannel.sdk.ChannelCommunity;
import com.renberix.backend.MediationBackend;
import com.torlavio.sdk.permission.MARProtocolActivity;
import com.torlavio.servers.GameServer;
import com.torlavio.servers.LoopbackServer;
import com.torlavio.servers.TrackingServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The game shell as a Cocos game runs it: starts the stand-in servers, builds MARCocosActivity,
 * then takes one JS-bridge call per line from standard input, NAME ARG: CocosNative's public static
 * method NAME with ARG as its one String, int or boolean parameter, or none (wait SECONDS lets the
 * game's clock run), makes it on the engine's GL thread as the engine would, prints what it returns, lets the
 * main looper run and prints what the engine was asked to evaluate (evalString), what the servers
 * were asked and what they answered, what reached the mediation backend, the placements' shows and
 * hides, what reached the channel's services, the pages started, the vibrator, and the views over the
 * game when they change.
 */
@RunWith(RobolectricTestRunner.class)
public class MARCocosExample {

    /** Starts the activity with the settings file pointed at the two servers, the mediation SDK at the backend. */
    static ActivityController<MARCocosActivity> launch(TrackingServer tracking, GameServer game, MediationBackend backend) throws Exception {
        // Set before the activity is built, so the mediation SDK reads the backend's URL.
        System.setProperty("adsdk.base.url", backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        SDKParams params;
        // The raw resource mar_sdk_params is the app's settings file; try-with-resources closes
        // the stream.
        try (InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier("mar_sdk_params", "raw", app.getPackageName()))) {
            params = SDKParams.load(in);
        }
        // These two entries replace the file's URLs with the loopback servers'. They must be set
        // before setSDKParams and the activity setup.
        params.put("MAR_AscribeTrack_DOMAIN", tracking.baseUrl());
        params.put("MAR_SERVER_URL", game.baseUrl());
        MARSDK.getInstance().setSDKParams(params);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MARCocosActivity.class).setup();
    }

    /** Lets the main looper run (its clock kept with real time) while HTTP round trips finish: at most 3 s, until done says so. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // 300 steps of 10 ms bound the wait at 3 s.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // done is checked after each idle, so a condition already met returns after one 10 ms
            // step.
            if (done.getAsBoolean()) return;
            // Keeps the looper clock near real time while HTTP threads finish.
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        TrackingServer tracking = TrackingServer.start();
        GameServer game = GameServer.start();
        MediationBackend backend = new MediationBackend().start();
        MARCocosActivity activity = launch(tracking, game, backend).get();
        // Printed-so-far counts: 0 tracking, 1 game server, 2 channel roles, 3 backend requests, 4
        // ad log lines, 5 community pages, 6 billing orders.
        int[] shown = {0, 0, 0, 0, 0, 0, 0};
        // The first pass prints the traffic from startup, before any command.
        quiet(tracking, game, backend);
        print(tracking, game, backend, shown, activity);
        // The last screen printed; it is printed again only when it changes.
        String screen = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] call = line.split(" ", 2);
            String arg = call.length > 1 ? call[1].trim() : "";
            // Taken before the call, so that only a dialog the call opened is reported.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Cocos2dxHelper.runOnGLThread(() -> call(call[0], arg));
            quiet(tracking, game, backend);
            print(tracking, game, backend, shown, activity);
            String now = screen(activity.findViewById(android.R.id.content));
            // The assignment inside the print stores the new screen as the one to compare against
            // next.
            if (!now.equals(screen)) System.out.println("on screen:" + (screen = now));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Compared by identity: a dialog shown before the call is not printed again.
            if (dialog != null && dialog != before && dialog.isShowing())
                System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        tracking.stop();
        game.stop();
        backend.stop();
    }

    /** What the engine's reflection bridge does for a JS call: CocosNative's public static method of that name, its argument converted. */
    private static void call(String name, String arg) {
        if (name.equals("wait")) {
            // "wait" only advances the game's clock by SECONDS and calls no CocosNative method.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
            return;
        }
        for (Method m : CocosNative.class.getDeclaredMethods()) {
            // getDeclaredMethods has no fixed order, so among overloads with at most one parameter
            // any one may be the one called.
            if (!m.getName().equals(name) || !Modifier.isPublic(m.getModifiers()) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() > 1) continue;
            Class<?> type = m.getParameterCount() == 0 ? null : m.getParameterTypes()[0];
            try {
                // An int or boolean parameter gets the parsed argument, and any other type gets
                // the raw string. A non-number for an int throws and is caught below; parseBoolean
                // gives false for anything but "true", ignoring case.
                Object ret = m.invoke(null, type == null ? new Object[0] : new Object[] {type == int.class ? Integer.parseInt(arg) : type == boolean.class ? Boolean.parseBoolean(arg) : arg});
                if (m.getReturnType() != void.class) System.out.println(name + " -> " + ret);
            } catch (Exception e) {
                // invoke wraps the method's own exception in InvocationTargetException, so its
                // cause is what gets printed.
                System.out.println(name + " threw " + (e.getCause() != null ? e.getCause() : e));
            }
            // Only the first matching method is called.
            return;
        }
        System.out.println("no JS-bridge call " + name);
    }

    /** Until nothing new has happened for 0.3 s. */
    private static void quiet(TrackingServer tracking, GameServer game, MediationBackend backend) throws InterruptedException {
        // last[0] is the previous total; last[1] counts how many checks in a row it stayed the
        // same. 30 checks of 10 ms make 0.3 s.
        int[] last = {-1, 0};
        settle(() -> {
            // Each list only grows, so an unchanged sum means nothing new arrived anywhere.
            int now = tracking.requests().size() + game.requests().size() + backend.requests().size() + Cocos2dxJavascriptJavaBridge.evaluated().size();
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] >= 30;
        });
    }

    private static void print(TrackingServer tracking, GameServer game, MediationBackend backend, int[] shown, Activity activity) throws Exception {
        shown[0] = print("tracking", tracking, shown[0]);
        shown[1] = print("own server", game, shown[1]);
        for (; shown[3] < backend.requests().size(); shown[3]++) {
            MediationBackend.Received r = backend.requests().get(shown[3]);
            System.out.println("mediation backend got " + r.path + (r.query == null ? "" : "?" + r.query));
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("MARSDK-AD");
        for (; shown[4] < ads.size(); shown[4]++)
            if (ads.get(shown[4]).msg.matches("\\S+ (show|hide).*")) System.out.println("ad: " + ads.get(shown[4]).msg);
        for (; shown[2] < ChannelAccount.roles().size(); shown[2]++)
            System.out.println("channel account got role: " + ChannelAccount.roles().get(shown[2]));
        for (; shown[5] < ChannelCommunity.opened().size(); shown[5]++)
            System.out.println("channel community opened: " + ChannelCommunity.opened().get(shown[5]));
        for (; shown[6] < ChannelBilling.deliveredOrders().size(); shown[6]++)
            System.out.println("channel billing told delivered: " + ChannelBilling.deliveredOrders().get(shown[6]));
        // Drains every started intent. Each one is built as a MARProtocolActivity whose content's
        // first child is cast to WebView.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Activity page = Robolectric.buildActivity(MARProtocolActivity.class, i).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("started " + i.getComponent().getShortClassName() + ", its WebView loaded " + shadowOf(web).getLastLoadedUrl());
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.getMilliseconds() > 0) System.out.println("vibrator ran " + vibrator.getMilliseconds() + " ms");
        // Reset, so the next pass reports only new vibration.
        ShadowVibrator.reset();
    }

    /** The views over the game that are visible, with their texts. */
    private static String screen(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return " \"" + ((TextView) view).getText() + "\"";
        // Only the direct children of the content view are named by class; deeper views add just
        // their texts.
        String s = view.getParent() instanceof ViewGroup && ((View) view.getParent()).getId() == android.R.id.content ? " " + view.getClass().getSimpleName() : "";
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += screen(((ViewGroup) view).getChildAt(i));
        return s;
    }

    private static int print(String name, LoopbackServer server, int from) throws Exception {
        for (; from < server.requests().size(); from++) {
            LoopbackServer.Request r = server.requests().get(from);
            // The sign field is printed decrypted.
            String sign = r.form.containsKey("sign") ? " sign=" + TrackingServer.decryptSign(r.form.get("sign")) : "";
            System.out.println(name + " got " + r.path + sign + " -> " + r.answer);
        }
        // Returns the new count, which the caller stores back in shown.
        return from;
    }
}
