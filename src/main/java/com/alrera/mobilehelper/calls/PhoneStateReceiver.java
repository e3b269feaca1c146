package com.alrera.mobilehelper.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.help.AppContainer;
import app.help.DeferredUiTask;
import app.pos2.CallState2;

/** Turns a phone-state broadcast into a call status for the tracked call, off the main thread. */
public final class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        CallState2 state = TelephonyManager.EXTRA_STATE_RINGING.equals(extra) ? CallState2.RINGING
                : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra) ? CallState2.OFFHOOK
                : TelephonyManager.EXTRA_STATE_IDLE.equals(extra) ? CallState2.IDLE : CallState2.UNKNOWN;
        AppContainer container = AppContainer.factory.getContainer(context);
        container.ioExecutor.execute(new DeferredUiTask(container, state, context.getApplicationContext(), goAsync(), 1));
    }
}
