// Stand-in for Tencent's XG push settings (a service, not served by any registry): there is no push log to switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
