// Stand-in for the Baidu mobile statistics SDK (not served by any registry): only the members this app calls.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Both calls record nothing here, unlike Baidu's, which time page visits.
 */
public class StatService {
    private StatService() {
    }

    public static void onResume(Context context) {
        // no-op
    }

    public static void onPause(Context context) {
        // no-op
    }
}
