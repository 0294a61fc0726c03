// Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served here.
package io.fabric.sdk.android;

import android.content.Context;

/** A component that {@link Fabric#with} starts. */
public abstract class Kit {
    protected void onStart(Context context) {
    }
}
