// Stand-in for Tencent's XG push (a service, not served by any registry): registering connects to no push server.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context) {
    }
}
