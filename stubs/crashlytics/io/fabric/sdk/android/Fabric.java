// Stand-in for Fabric: starts the given kits and logs that it did.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
            Log.i(TAG, "Started " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
