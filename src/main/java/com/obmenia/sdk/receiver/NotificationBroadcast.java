/*
 * Opens the gift bag when a broadcast arrives whose action is this package's name followed by
 * ".buer.notification", passing the intent to LoginManager; other actions and null intents are
 * ignored.
 */
package com.obmenia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmenia.connect.LoginManager;

public class NotificationBroadcast extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null) {
            String action_buer_notification = context.getPackageName() + ".buer.notification";
            if (action_buer_notification.equals(intent.getAction()))
                LoginManager.getInstance().showGiftBag(intent);
        }
    }
}
