// Stand-in for Google's GCM client library and service: registering answers, as Google's service
// does, with a REGISTRATION intent that carries a new registration id.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", "APA91-" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }
}
