/*
 * Stand-in for the game's tracking server (not reachable here). Activation decrypts the sign
 * (3DES, the key is its first 24 characters), checks it against the form and gives the device a
 * track id (from gameAppId, androidid, oaid) and a session token; the four event endpoints accept
 * only that token for that device.
 */
package com.torlavio.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

public class TrackingServer extends LoopbackServer {

    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private TrackingServer() throws IOException {
        handle("/track/mobile/activateMulti", this::activate);
        handle("/track/mobile/customevent/customEvent", r -> event(r, "customEvent", r.get("customEvent")));
        handle("/track/mobile/customevent/payEvent", r -> event(r, "paymentOrderId", r.get("paymentOrderId")));
        handle("/track/mobile/customevent/loginEvent", r -> event(r, "accountId", r.get("accountId")));
        handle("/track/mobile/customevent/registerEvent", r -> event(r, "accountId", r.get("accountId")));
    }

    public static TrackingServer start() throws IOException {
        TrackingServer s = new TrackingServer();
        s.server.start();
        return s;
    }

    /** The sign's JSON: the rest of the sign, Base64 of DESede/ECB/PKCS5 under the first 24 characters. */
    public static String decryptSign(String sign) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(sign.substring(0, 24).getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(sign.substring(24))), StandardCharsets.UTF_8);
    }

    private JSONObject activate(Request r) throws Exception {
        JSONObject signed = new JSONObject(decryptSign(r.get("sign")));
        if (!signed.optString("channelIds").equals(r.get("channelIds")) || signed.optString("appKey").isEmpty()
                || !r.get("channelIds").startsWith(r.get("gameAppId")))
            return answer(401, "msg", "sign does not match the request");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((r.get("gameAppId") + ":" + r.get("androidid") + ":" + r.get("oaid")).getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder("TD");
        for (int i = 0; i < 8; i++) id.append(String.format("%02x", hash[i]));
        String trackDeviceId = id.toString();
        String trackToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(trackToken, trackDeviceId);
        return answer(200, "data", new JSONObject()
                .put("trackDeviceId", trackDeviceId)
                .put("trackToken", trackToken)
                .put("deviceSource", devices.add(trackDeviceId) ? "1" : "2")
                .put("channelId", r.get("channelIds").split(",")[0]));
    }

    private JSONObject event(Request r, String key, String value) throws Exception {
        if (r.token == null || !r.get("trackDeviceId").equals(tokens.get(r.token)))
            return answer(401, "msg", "unknown track token for this device");
        if (value.isEmpty()) return answer(400, "msg", key + " missing");
        return answer(200, "data", new JSONObject().put(key, value));
    }
}
