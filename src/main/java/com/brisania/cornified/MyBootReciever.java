/*
 * Starts ScreenService on every broadcast it receives, without checking the intent's action.
 */
package com.brisania.cornified;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        context.startService(new Intent(context, ScreenService.class));

    }
}
