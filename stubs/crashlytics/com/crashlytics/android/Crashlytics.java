// Stand-in for Crashlytics (com.crashlytics.android), which is not served here: reports go to the
// Android log instead of a crash service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static class Builder {
        /** The core kit's settings are the defaults, so it is taken as is. */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
