// Stand-in for Crashlytics: writes reported exceptions to android.util.Log instead of a crash-reporting service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics started;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        started = this;
    }

    /** Logged as an error once Fabric has started an enabled Crashlytics; otherwise logged as dropped. */
    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = started;
        if (crashlytics == null || crashlytics.core.isDisabled()) {
            Log.w(TAG, "Crashlytics not started or disabled, exception not reported", throwable);
        } else {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    public static final class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
