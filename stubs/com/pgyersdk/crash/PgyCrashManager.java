// Stand-in for Pgyer's crash reporter (a service, not served by any registry): registering sends no reports anywhere.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
