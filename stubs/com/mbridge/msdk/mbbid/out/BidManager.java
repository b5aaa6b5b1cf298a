/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): client-side bidding. No network: bid() answers later
 * on the main looper with a bid priced at the number that ends the unit id (unit "iv_25" bids 25), and
 * fails when the unit id ends in no number. The buyer uid is derived from the app's package name.
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BidManager {
    private static final Pattern PRICE = Pattern.compile("(\\d+)$");
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public BidManager(BannerBidRequestParams params) {
        this(null, params.unitId);
    }

    public BidManager(SplashBidRequestParams params) {
        this(null, params.unitId);
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        Matcher m = PRICE.matcher(unitId == null ? "" : unitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m.find()) listener.onSuccessed(new BidResponsed("bid:" + unitId + ":" + m.group(1), m.group(1)));
            else listener.onFailed("no bid for unit " + unitId);
        });
    }

    public static String getBuyerUid(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
