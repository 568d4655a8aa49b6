// Stand-in for the Alipay SDK (not available here): no money can move, so every order comes back
// unpaid ("6001", the buyer left the cashier) unless a test installs its own cashier.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Answers the resultStatus for an order string; "9000" means paid. */
    public interface Cashier {
        String pay(String orderInfo);
    }

    /** Set by tests only. */
    public static Cashier cashier;

    public PayTask(Activity activity) {}

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", cashier == null ? "6001" : cashier.pay(orderInfo));
        return result;
    }
}
