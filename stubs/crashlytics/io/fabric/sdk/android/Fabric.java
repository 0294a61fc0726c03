// Stand-in for Fabric (io.fabric.sdk.android), which is not served here.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Starts each kit with the application context. */
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) kit.onStart(context.getApplicationContext());
        return new Fabric();
    }
}
