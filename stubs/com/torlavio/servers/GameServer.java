/*
 * Stand-in for the game's own server (not reachable here): the user report, ad control (the custom
 * switch is on for users the tracking report has named), gift codes (4-32 letters/digits, once per
 * user) and impression counts. Every call needs a token and a user id.
 */
package com.torlavio.servers;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GameServer extends LoopbackServer {

    private final Set<String> reported = ConcurrentHashMap.newKeySet();
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> impressions = new ConcurrentHashMap<>();

    private GameServer() throws IOException {
        signedIn("/mobile/userascribetrack/reportUserAscribeTrack", this::reportUser);
        signedIn("/mobile/adcontrol/info", this::adControl);
        signedIn("/mobile/gift/exchange", this::gift);
        signedIn("/mobile/ad/impression", this::impression);
    }

    public static GameServer start() throws IOException {
        GameServer s = new GameServer();
        s.server.start();
        return s;
    }

    /** An endpoint that answers 401 unless the call carries a token and a user id. */
    private void signedIn(String path, Handler handler) {
        handle(path, r -> r.token == null || r.token.isEmpty() || r.get("userId").isEmpty()
                ? answer(401, "msg", "no signed-in user") : handler.answer(r));
    }

    private JSONObject reportUser(Request r) throws Exception {
        if (r.get("trackDeviceId").isEmpty()) return answer(400, "msg", "trackDeviceId missing");
        reported.add(r.get("userId"));
        return answer(200, "data", new JSONObject().put("userId", r.get("userId")).put("trackDeviceId", r.get("trackDeviceId")));
    }

    private JSONObject adControl(Request r) throws Exception {
        return answer(200, "data", new JSONObject().put("customSwitch", reported.contains(r.get("userId"))));
    }

    private JSONObject gift(Request r) throws Exception {
        String code = r.get("code");
        int result = !code.matches("[A-Za-z0-9]{4,32}") ? 2 : redeemed.add(r.get("userId") + ":" + code) ? 0 : 1;
        String[] msg = {"redeemed", "already redeemed", "invalid gift code"};
        return answer(200, "data", new JSONObject().put("code", result).put("giftCode", code).put("msg", msg[result]));
    }

    private JSONObject impression(Request r) throws Exception {
        int count = impressions.merge(r.get("userId") + ":" + r.get("type"), 1, Integer::sum);
        return answer(200, "data", new JSONObject().put("type", r.get("type")).put("count", count));
    }
}
