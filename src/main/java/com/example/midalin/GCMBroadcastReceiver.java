package com.example.midalin;

import android.content.Context;

/**
 * Implementation of GCMBroadcastReceiver that hard-wires the intent service to
 * be {@link GCMIntentService}.
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

    /**
     * The returned name must stay in step with GCMIntentService's package and class name if either
     * is renamed.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.example.midalin.GCMIntentService";
    }

}
