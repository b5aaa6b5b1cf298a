/*
 * Stand-in for the channel's billing service (the channel SDK's cashier, not available here): the
 * player does not pay, so every order answers UNPAID later on the main looper, unless a test's own
 * call to setPaid(true) says the player pays. Keeps the orders it was told were delivered.
 */
package com.gamechannel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class ChannelBilling {

    public static final int PAID = 0;
    public static final int UNPAID = 1;

    public interface PayCallback {
        void onPay(int code);
    }

    private static volatile boolean paid;
    private static final List<String> DELIVERED = new ArrayList<>();

    /** For tests only. */
    public static void setPaid(boolean p) {
        paid = p;
    }

    public static void pay(Activity activity, String orderId, String productId, String productName, int price, PayCallback callback) {
        int code = paid && orderId != null && price > 0 ? PAID : UNPAID;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPay(code));
    }

    public static synchronized void delivered(String orderId) {
        DELIVERED.add(orderId);
    }

    public static synchronized List<String> deliveredOrders() {
        return new ArrayList<>(DELIVERED);
    }
}
