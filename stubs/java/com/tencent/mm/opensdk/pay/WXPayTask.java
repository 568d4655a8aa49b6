// Stand-in for the WeChat pay SDK (not available here): no money can move, so every order comes back
// unpaid (errCode -2, the buyer cancelled) unless a test installs its own cashier.
package com.tencent.mm.opensdk.pay;

import android.content.Context;

public class WXPayTask {
    /** Answers the errCode for an order string; 0 means paid. */
    public interface Cashier {
        int pay(String orderInfo);
    }

    /** Set by tests only. */
    public static Cashier cashier;

    public WXPayTask(Context context) {}

    public int pay(String orderInfo) {
        return cashier == null ? -2 : cashier.pay(orderInfo);
    }
}
