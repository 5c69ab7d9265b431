// Stand-in for the Baidu mobile statistics SDK (not served by any registry): the obfuscated
// class com.baidu.mobstat.i this app calls; a(Context) ~ StatService.onResume, b(Context) ~ StatService.onPause.
package com.baidu.mobstat;

import android.content.Context;

public class i {
    private i() {
    }

    public static void a(Context context) {
        // no-op
    }

    public static void b(Context context) {
        // no-op
    }
}
