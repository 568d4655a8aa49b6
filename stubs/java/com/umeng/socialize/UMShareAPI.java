// Stand-in for the Umeng share SDK (not served): sharing goes through the system share sheet, so
// there is no result for the SDK to pick up.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
    private UMShareAPI() {}

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
